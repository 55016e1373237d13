/*
 * JUnit tests build Thaumcraft essentia machines on the launcher's overworld and drive them with a
 * shared player's uses and with server ticks. Afterwards they check jars, item drops, block entity
 * values and block states. The private helpers do the common steps: use puts a stack in the main
 * hand and right-clicks a block face through the game mode, wand gives the wand stack that forms
 * multiblocks, and itemsNear adds up dropped item counts. Several tests end by breaking one part
 * of a machine and checking that the other parts turn back into their plain blocks. Each test
 * builds at its own x along z 7000.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.menu.ThaumatoriumMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

/** Jobs of the essentia machines (thaumatorium, mirror, crystallizer, scrubber, bellows, arcane furnace), driven on the launcher's level. */
class EssentiaMachineJobsTest {
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** Right-clicks the block as the player does, holding the stack. */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        // The stack goes into the hand before useItemOn, so the item in hand matches the one
        // passed. It stays in the player's hand afterwards.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private static ItemStack wand() {
        return ((TCFunctionalItems.WandCastingItem) TCItems.SILVERWOOD_THAUMIUM_WAND.get()).creativeTabStack();
    }

    private static long itemsNear(ServerLevel level, BlockPos pos, Item item) {
        // This adds up stack counts, not entities, within 2 blocks of pos's box. A drop split over
        // several entities still counts in full, and other items are ignored.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).stream()
                .filter(entity -> entity.getItem().is(item)).mapToInt(entity -> entity.getItem().getCount()).sum();
    }

    @Test
    void theWandFormsAThaumatoriumThatCraftsItsSelectedRecipeFromPipedEssentia() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos crucible = new BlockPos(3000, 64, 7000);
        BlockPos base = crucible.above();
        // Lava under the crucible is its heat source, as in the bellows test below.
        level.setBlock(crucible.below(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(crucible, TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Two stacked alchemical constructs on the crucible are what the wand use below turns into
        // the thaumatorium and its top.
        level.setBlock(base, TCBlocks.ALCHEMICAL_CONSTRUCT.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(base.above(), TCBlocks.ALCHEMICAL_CONSTRUCT.get().defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.floor(level, base.north(), 1);
        player.setPos(base.getX() + 0.5, base.getY(), base.getZ() - 2.5);
        // Both research keys are completed for the player before the wand use and the recipe
        // choice.
        TCResearchManager.complete(player, "THAUMATORIUM");
        TCResearchManager.complete(player, "ENTROPICPROCESSING");

        use(player, wand(), base, Direction.NORTH);
        assertTrue(level.getBlockState(base).is(TCBlocks.THAUMATORIUM.get()));
        assertTrue(level.getBlockState(base.above()).is(TCBlocks.THAUMATORIUM_TOP.get()));

        // A bone becomes the catalyst; in the menu the arrows show the bone meal recipe it offers, and a click switches it on.
        use(player, new ItemStack(Items.BONE), base, Direction.NORTH);
        ThaumatoriumBlockEntity thaumatorium = (ThaumatoriumBlockEntity) level.getBlockEntity(base);
        // The menu is built directly on the block entity with container id 1 instead of being
        // opened by the player, so its buttons are clicked on this object.
        ThaumatoriumMenu menu = new ThaumatoriumMenu(1, player.getInventory(), thaumatorium);
        // The next-recipe button must report that it was handled. The recipe it leaves selected
        // must put out bone meal.
        assertTrue(menu.clickMenuButton(player, ThaumatoriumMenu.BUTTON_NEXT_RECIPE));
        assertTrue(menu.visibleRecipes().get(menu.selectedRecipeIndex()).getRecipeOutput().is(Items.BONE_MEAL));
        // The button id used is the selected recipe's index in visibleRecipes.
        assertTrue(menu.clickMenuButton(player, menu.selectedRecipeIndex()));

        // Entropy is piped from a jar through a tube beside the upper half.
        BlockPos jarPos = base.east();
        level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        // The tube sits on the jar at base.east().above(), beside the thaumatorium top.
        level.setBlock(jarPos.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(jarPos);
        jar.addToContainer(Aspect.ENTROPY, 3);

        TCLaunch.launcher().tick(200);

        // 3 entropy went in and 2 remain, so exactly one unit was drawn. The bone catalyst is used
        // up, and 4 bone meal lie within 2 blocks north of the base.
        assertEquals(2, jar.getAmount());
        assertTrue(thaumatorium.catalystStack().isEmpty());
        assertEquals(4, itemsNear(level, base.north(), Items.BONE_MEAL));

        // Breaking the lower half turns the upper one back into an alchemical construct.
        level.destroyBlock(base, true);
        assertTrue(level.getBlockState(base.above()).is(TCBlocks.ALCHEMICAL_CONSTRUCT.get()));
    }

    @Test
    void aThaumatoriumKeepsOneActiveRecipeAndTwoMoreForAMnemonicMatrixPlacedFacingIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos base = new BlockPos(3050, 65, 7000);
        level.setBlock(base, TCBlocks.THAUMATORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(base.above(), TCBlocks.THAUMATORIUM_TOP.get().defaultBlockState(), Block.UPDATE_ALL);
        ThaumatoriumBlockEntity thaumatorium = (ThaumatoriumBlockEntity) level.getBlockEntity(base);
        // A catalyst that two crucible recipes share, both researched by the player.
        List<CrucibleRecipe> crucible = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(CrucibleRecipe.class::isInstance).map(CrucibleRecipe.class::cast).toList();
        // Every registered item is tried as a one-item stack, and the first that is the catalyst
        // of at least two crucible recipes is taken. orElseThrow fails the test if no item has
        // two.
        ItemStack catalyst = net.minecraft.core.registries.BuiltInRegistries.ITEM.stream().map(ItemStack::new)
                .filter(stack -> crucible.stream().filter(recipe -> recipe.catalystMatches(stack)).count() >= 2)
                .findFirst().orElseThrow();
        // Research is completed for every recipe that shares the catalyst, so each of them is open
        // to the player.
        crucible.stream().filter(recipe -> recipe.catalystMatches(catalyst))
                .forEach(recipe -> TCResearchManager.complete(player, recipe.key, false));
        // The player opens it with an empty hand, puts the catalyst in and clicks the first two recipes it lists.
        player.setPos(base.getX() + 2.5, base.getY(), base.getZ() + 0.5);
        use(player, ItemStack.EMPTY, base, Direction.UP);
        TCLaunch.putIn(player, catalyst, 0);
        // Button 0 turns on the first listed recipe. Button 1 returns false, so a second recipe
        // cannot be turned on without the matrix.
        assertTrue(player.containerMenu.clickMenuButton(player, 0));
        assertFalse(player.containerMenu.clickMenuButton(player, 1));
        player.closeContainer();

        // Placed from the east, looking west at the thaumatorium, the matrix faces it.
        player.setYRot(90.0F);
        // Stone under base.east() lets the matrix be placed on its top face, which puts the matrix
        // at base.east(), beside the thaumatorium.
        level.setBlock(base.east().below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        use(player, new ItemStack(TCItems.MNEMONIC_MATRIX.get()), base.east().below(), Direction.UP);
        // The yaw goes back to 0 right after placing, so the shared player is not left turned.
        player.setYRot(0.0F);
        assertTrue(level.getBlockState(base.east()).is(TCBlocks.MNEMONIC_MATRIX.get()));
        use(player, ItemStack.EMPTY, base, Direction.UP);
        // With the matrix in place, button 1 is now accepted.
        assertTrue(player.containerMenu.clickMenuButton(player, 1));
        player.closeContainer();
        // This is one active recipe plus two more from the matrix.
        assertEquals(3, thaumatorium.maxRecipes());

        // Breaking the upper half gives back one construct; the lower half turns back into the other.
        player.gameMode.destroyBlock(base.above());
        assertTrue(level.getBlockState(base).is(TCBlocks.ALCHEMICAL_CONSTRUCT.get()));
        // Exactly one construct lies dropped within 2 blocks.
        assertEquals(1, itemsNear(level, base, TCBlocks.ALCHEMICAL_CONSTRUCT.get().asItem()));
    }

    @Test
    void aLinkedMirrorServesTheEssentiaOfJarsBesideItsPartner() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos here = new BlockPos(3100, 64, 7000);
        BlockPos there = new BlockPos(3200, 64, 7000);
        level.setBlock(here, TCBlocks.ESSENTIA_MIRROR.get().defaultBlockState(), Block.UPDATE_ALL);
        // An unlinked mirror item used on the mirror becomes one linked to it; placed far away, it links both.
        player.getInventory().clearContent();
        use(player, new ItemStack(TCItems.ESSENTIA_MIRROR.get()), here, Direction.UP);
        ItemStack linked = player.getInventory().items.stream().filter(stack -> stack.is(TCItems.ESSENTIA_MIRROR.get()))
                .findFirst().orElseThrow();
        level.setBlock(there.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The item is used on the top face of the stone, which places the far mirror at there.
        use(player, linked, there.below(), Direction.UP);
        level.setBlock(there.above(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(there.above());
        // The jar above the far mirror holds 2 plant.
        jar.addToContainer(Aspect.PLANT, 2);

        // A lamp of growth beside the first mirror draws its plant essentia through the link.
        BlockPos lamp = here.east(2);
        level.setBlock(lamp, TCBlocks.ARCANE_LAMP_GROWTH.get().defaultBlockState(), Block.UPDATE_ALL);
        // 41 ticks give the lamp time to draw.
        TCLaunch.launcher().tick(41);

        assertTrue(level.getBlockState(lamp).getValue(ArcaneEssentiaLampBlock.LIT));
        // 2 plant went in and 1 remains, so the lamp drew one unit through the link.
        assertEquals(1, jar.getAmount());

        // Broken, the far mirror unlinks the near one and drops as an item still linked to it.
        level.destroyBlock(there, true);
        assertFalse(((EssentiaMirrorBlockEntity) level.getBlockEntity(here)).isLinked());
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(there).inflate(1),
                item -> item.getItem().is(TCItems.ESSENTIA_MIRROR.get())).getFirst().getItem();
        // The drop's custom data keeps linkX equal to the near mirror's x, 3100.
        assertEquals(here.getX(), dropped.get(DataComponents.CUSTOM_DATA).copyTag().getInt("linkX"));
    }

    @Test
    void theCrystallizerTurnsAUnitOfEssentiaIntoACrystal() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3300, 65, 7000);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, TCBlocks.ESSENTIA_CRYSTALLIZER.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        jar.addToContainer(Aspect.FIRE, 1);

        // Without vis from a node, a crystal takes 200 steps of 5 ticks.
        TCLaunch.launcher().tick(1010);

        // The single fire unit is used up and turned into one crystal, dropped within 1 block.
        assertEquals(0, jar.getAmount());
        ItemEntity crystal = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1),
                item -> item.getItem().is(TCItems.CRYSTALLIZED_ESSENCE.get())).getFirst();
        assertEquals(Aspect.FIRE, ((AspectEssenceItem) crystal.getItem().getItem()).aspect(crystal.getItem()));
    }

    @Test
    void theFluxScrubberClearsFluxWithNodeVisAndPutsOutMagicEssentia() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3400, 70, 7000);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        // Facing DOWN points the scrubber at the jar below it.
        level.setBlock(pos, TCBlocks.FLUX_SCRUBBER.get().defaultBlockState().setValue(FluxScrubberBlock.FACING, Direction.DOWN),
                Block.UPDATE_ALL);
        AspectList air = new AspectList().add(Aspect.AIR, 5000);
        // A node 3 blocks west is loaded with 5000 air, the same list given for both of its first
        // two arguments.
        level.setBlock(pos.west(3), TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        ((AuraNodeBlockEntity) level.getBlockEntity(pos.west(3))).loadNodeSnapshot(air, air, NodeType.NORMAL, null, "scrub-node");
        // Dense flux gas sealed in a stone box, so it cannot rise away.
        BlockPos gas = pos.offset(3, 0, -3);
        int density = 0;
        // This walks a 9 by 9 by 9 cube from gas minus 1 to gas plus 7. The inner 7 by 7 by 7
        // cube, at offsets 0 to 6, becomes gas at MAX_DENSITY, and the outer layer becomes stone.
        for (BlockPos cell : BlockPos.betweenClosed(gas.offset(-1, -1, -1), gas.offset(7, 7, 7))) {
            boolean inside = cell.getX() >= gas.getX() && cell.getX() <= gas.getX() + 6 && cell.getY() >= gas.getY()
                    && cell.getY() <= gas.getY() + 6 && cell.getZ() >= gas.getZ() && cell.getZ() <= gas.getZ() + 6;
            level.setBlock(cell, inside ? FluxBlock.stateForDensity(TCBlocks.FLUX_GAS.get(), FluxBlock.MAX_DENSITY)
                    : Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // Each gas cell counts as its density plus 1, so even the lowest density counts as one
            // unit. The 343 inner cells start at 343 times (MAX_DENSITY + 1).
            density += inside ? FluxBlock.MAX_DENSITY + 1 : 0;
        }

        TCLaunch.launcher().tick(1000);

        int left = 0;
        for (BlockPos cell : BlockPos.betweenClosed(gas, gas.offset(6, 6, 6))) {
            // The same inner cube is summed the same way, and cells that are no longer gas add 0.
            left += level.getBlockState(cell).is(TCBlocks.FLUX_GAS.get()) ? FluxBlock.density(level.getBlockState(cell)) + 1 : 0;
        }
        // This passes if any flux at all was removed, not a set amount.
        assertTrue(left < density);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        // The jar below has taken magic essentia from the scrubber.
        assertEquals(Aspect.MAGIC, jar.getAspect());
    }

    @Test
    void bellowsSpeedTheFurnaceTheyFaceUnlessPoweredAndHeatACrucible() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos furnacePos = new BlockPos(3500, 64, 7000);
        level.setBlock(furnacePos, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
        FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.getBlockEntity(furnacePos);
        CompoundTag cooking = new CompoundTag();
        cooking.putShort("CookTime", (short) 10);
        cooking.putShort("CookTimeTotal", (short) 200);
        // loadCustomOnly writes the tag into the furnace, which leaves it 10 ticks into a 200-tick
        // cook.
        furnace.loadCustomOnly(cooking, level.registryAccess());
        level.setBlock(furnacePos.west(), TCBlocks.BELLOWS.get().defaultBlockState().setValue(BellowsBlock.FACING, Direction.EAST),
                Block.UPDATE_ALL);

        TCLaunch.launcher().tick(20);
        // After 20 ticks with the bellows facing the furnace from the west, the saved CookTime
        // must read 20.
        assertEquals(20, furnace.saveWithoutMetadata(level.registryAccess()).getShort("CookTime"));

        // The redstone block, two west of the furnace, is right behind the bellows. After 20 more
        // ticks CookTime must still read 20.
        level.setBlock(furnacePos.west(2), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(20);
        assertEquals(20, furnace.saveWithoutMetadata(level.registryAccess()).getShort("CookTime"));

        // Set beside a crucible already heating, a bellows adds 2 heat a tick.
        BlockPos cruciblePos = furnacePos.south(3);
        level.setBlock(cruciblePos.below(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(cruciblePos, TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        CrucibleBlockEntity crucible = (CrucibleBlockEntity) level.getBlockEntity(cruciblePos);
        crucible.fillWater(CrucibleBlockEntity.MAX_WATER);
        // One tick on lava runs before the bellows is placed, so the bellows joins a crucible that
        // is already heating.
        TCLaunch.launcher().tick(1);
        level.setBlock(cruciblePos.west(), TCBlocks.BELLOWS.get().defaultBlockState().setValue(BellowsBlock.FACING, Direction.EAST),
                Block.UPDATE_ALL);
        TCLaunch.launcher().tick(10);
        // 31 is 20 from the bellows, at 2 a tick over 10 ticks, plus 11 from the other heating
        // over the 11 ticks run here.
        assertEquals(31, crucible.heat());
    }

    @Test
    void theWandFormsAnArcaneFurnaceThatSmeltsWhatFallsIn() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos min = new BlockPos(3600, 64, 7000);
        // This builds a 3 by 3 by 3 cube. The centre column is obsidian, lava and air from bottom
        // to top. The four corner columns are nether bricks. The middle of the north face at y 1
        // is iron bars, and every other cell is obsidian.
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(2, 2, 2))) {
            int x = pos.getX() - min.getX(), y = pos.getY() - min.getY(), z = pos.getZ() - min.getZ();
            boolean corner = x != 1 && z != 1;
            level.setBlock(pos, (x == 1 && z == 1 ? y == 1 ? Blocks.LAVA : y == 2 ? Blocks.AIR : Blocks.OBSIDIAN
                    : corner ? Blocks.NETHER_BRICKS : y == 1 && z == 0 ? Blocks.IRON_BARS : Blocks.OBSIDIAN).defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        // A floor is laid in front of the iron bars, where the player stands and the bricks are
        // counted.
        TCLaunch.floor(level, min.offset(1, 1, -1), 1);
        player.setPos(min.getX() + 1.5, min.getY(), min.getZ() - 2.5);
        TCResearchManager.complete(player, "INFERNALFURNACE");
        // The wand is used on the north face of the iron bars, at offset (1, 1, 0).
        use(player, wand(), min.offset(1, 1, 0), Direction.NORTH);
        BlockPos core = min.offset(1, 1, 1);
        // The lava cell at the centre becomes the furnace core.
        assertTrue(level.getBlockState(core).is(TCBlocks.ARCANE_FURNACE.get()));

        // A clay-to-brick smelting recipe is added to the server's recipe manager under
        // minecraft:clay_to_brick.
        level.getServer().getRecipeManager().add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("minecraft", "clay_to_brick"),
                new SmeltingRecipe(Ingredient.of(Items.CLAY_BALL), new ItemStack(Items.BRICK), 0.3F, 200)));
        // Two clay balls are dropped at the core's centre.
        level.addFreshEntity(new ItemEntity(level, core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5, new ItemStack(Items.CLAY_BALL, 2)));
        TCLaunch.launcher().tick(30);

        // Both clay balls come out as 2 bricks within 2 blocks of the cell in front of the bars.
        assertEquals(2, itemsNear(level, min.offset(1, 1, -1), Items.BRICK));

        // Breaking a casing takes the furnace apart again.
        level.destroyBlock(min, true);
        // The core turns to air instead of lava, and the bars and corners are back.
        assertTrue(level.getBlockState(core).isAir());
        assertTrue(level.getBlockState(min.offset(1, 1, 0)).is(Blocks.IRON_BARS));
        assertTrue(level.getBlockState(min.offset(2, 2, 2)).is(Blocks.NETHER_BRICKS));
    }

    @Test
    void aBucketFillsTheCrucibleWhoseBoilScaldsAndThatSpillsFluxWhenOverfullAndIsPouredOutBySneaking() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(3700, 64, 7000);
        // A stone shell round the cells beside the crucible, so the flux it spills neither rises (gas) nor runs off (goo) out of them.
        BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 3, 2)).forEach(cell -> {
            if (Math.abs(cell.getX() - pos.getX()) == 2 || Math.abs(cell.getZ() - pos.getZ()) == 2 || cell.getY() == pos.getY() - 2 || cell.getY() == pos.getY() + 3) {
                level.setBlock(cell, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        });
        level.setBlock(pos.below(), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        // One water bucket fills the crucible to MAX_WATER and leaves an empty bucket in hand.
        use(player, new ItemStack(Items.WATER_BUCKET), pos, Direction.UP);
        CrucibleBlockEntity crucible = (CrucibleBlockEntity) level.getBlockEntity(pos);
        assertEquals(CrucibleBlockEntity.MAX_WATER, crucible.water());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        // Ticks run for BOILING_HEAT plus 5 before the cow is added.
        TCLaunch.launcher().tick(CrucibleBlockEntity.BOILING_HEAT + 5);
        // The boiling water scalds a cow standing in it.
        Cow cow = EntityType.COW.create(level);
        // At y + 0.2 the cow stands inside the crucible, in the water.
        cow.setPos(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5);
        level.addFreshEntity(cow);
        TCLaunch.launcher().tick(12);
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        cow.discard();

        // 20 feathers of 7 air each overfill it by 40: it loses a point every 5 ticks, some as flux.
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.FEATHER), new AspectList().add(Aspect.AIR, 7));
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, new ItemStack(Items.FEATHER, 20)));
        // At one point every 5 ticks, 205 ticks shed up to 41 points, enough for the 40 over, so
        // the amount ends at MAX_ASPECTS.
        TCLaunch.launcher().tick(205);
        assertEquals(CrucibleBlockEntity.MAX_ASPECTS, crucible.aspectAmount());
        // Any flux gas or goo block among the cells inside the shell, 3 by 4 by 3 around the
        // crucible, passes the check.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-1, -1, -1), pos.offset(1, 2, 1)).anyMatch(cell ->
                level.getBlockState(cell).is(TCBlocks.FLUX_GAS.get()) || level.getBlockState(cell).is(TCBlocks.FLUX_GOO.get())));

        // Sneaking is switched on only for this empty-hand use and then off again.
        player.setShiftKeyDown(true);
        use(player, ItemStack.EMPTY, pos, Direction.UP);
        player.setShiftKeyDown(false);
        assertEquals(0, crucible.water());
        assertEquals(0, crucible.aspectAmount());
    }

    @Test
    void theWandFormsAnAdvancedAlchemicalFurnaceThatDistilsWithNodeVisIntoItsOutputNozzles() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer player = TCLaunch.player();
        BlockPos core = new BlockPos(3800, 64, 7000);
        // This builds a 3 by 2 by 3 layout around the core. The core is an alchemical furnace with
        // air above it, and the rest of the lower layer is advanced constructs. In the upper layer
        // the four edge middles are constructs and the four corners are alembics.
        for (BlockPos pos : BlockPos.betweenClosed(core.offset(-1, 0, -1), core.offset(1, 1, 1))) {
            int x = pos.getX() - core.getX(), y = pos.getY() - core.getY(), z = pos.getZ() - core.getZ();
            Block block = x == 0 && z == 0 ? y == 0 ? TCBlocks.ALCHEMICAL_FURNACE.get() : Blocks.AIR
                    : y == 0 ? TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get()
                    : x == 0 || z == 0 ? TCBlocks.ALCHEMICAL_CONSTRUCT.get() : TCBlocks.ARCANE_ALEMBIC.get();
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        }
        player.setPos(core.getX() + 0.5, core.getY(), core.getZ() - 3.5);
        TCResearchManager.complete(player, "ADVALCHEMYFURNACE");
        // The wand is used on the north face of the advanced construct north of the core.
        use(player, wand(), core.north(), Direction.NORTH);
        assertTrue(level.getBlockState(core).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get()));

        // Its fire, entropy and water come from an energized node held by a stabilizer and a transducer.
        BlockPos node = core.west(4);
        level.setBlock(node.below(), TCBlocks.NODE_STABILIZER.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(node.above(), TCBlocks.NODE_TRANSDUCER.get().defaultBlockState(), Block.UPDATE_ALL);
        // The node sits between a stabilizer below and a transducer above.
        level.setBlock(node, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        AspectList primals = new AspectList().add(Aspect.FIRE, 1000).add(Aspect.ENTROPY, 1000).add(Aspect.WATER, 1000);
        AuraNodeBlockEntity nodeEntity = (AuraNodeBlockEntity) level.getBlockEntity(node);
        nodeEntity.loadNodeSnapshot(primals, primals, NodeType.NORMAL, null, "furnace-node");
        // The node runs one tick with its snapshot before it is energized.
        TCLaunch.launcher().tick(1);
        nodeEntity.setEnergized(true);
        // An output nozzle hands the essentia on to a jar through a tube.
        level.setBlock(core.east(2).below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(core.east(2), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), Block.UPDATE_ALL);
        // 100 ticks pass before anything is put in.
        TCLaunch.launcher().tick(100);

        // A snowball is tagged with 3 cold so the distilled output can be traced to it.
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.SNOWBALL), new AspectList().add(Aspect.COLD, 3));
        level.addFreshEntity(new ItemEntity(level, core.getX() + 0.5, core.getY() + 0.5, core.getZ() + 0.5, new ItemStack(Items.SNOWBALL)));
        TCLaunch.launcher().tick(100);

        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(core.east(2).below());
        assertEquals(Aspect.COLD, jar.getAspect());
        // All 3 cold from the one snowball end up in the jar.
        assertEquals(3, jar.getAmount());

        // Breaking a nozzle turns the others back into their blocks and the core into a plain furnace.
        level.destroyBlock(core.north(), true);
        assertTrue(level.getBlockState(core).is(TCBlocks.ALCHEMICAL_FURNACE.get()));
        assertTrue(level.getBlockState(core.offset(1, 1, 1)).is(TCBlocks.ARCANE_ALEMBIC.get()));
    }
}
