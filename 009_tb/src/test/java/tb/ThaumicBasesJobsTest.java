/*
 * Drives the mod's features in a launched dedicated server. Each test takes the single player
 * shared through TBLaunch, builds its setup from real blocks, items, entities and config values,
 * acts through the game's own use, click and tick paths, and checks the result. All tests share
 * one world and one player, so tests that place blocks use separate positions, and many clear the
 * hand, inventory, menu or entities they used. Tests that change a config value set it back in a
 * finally block.
 */
package tb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import tb.common.block.PyrofluidBlock;
import tb.common.block.RelocatorBlock;
import tb.common.blockentity.AdvancedAlchemicalFurnaceBlockEntity;
import tb.common.blockentity.EntityDeconstructorBlockEntity;
import tb.common.config.TBServerConfig;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.inventory.RevolverMenu;
import tb.common.item.CastingBraceletItem;
import tb.common.item.RevolverItem;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBCreativeTabs;
import tb.common.registry.TBItems;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

class ThaumicBasesJobsTest {

    @Test
    void theCreativeTabListsTheItemsThenTheBlocksWithFilledBracelets() throws ReflectiveOperationException {
        ServerPlayer viewer = TBLaunch.player();
        CreativeModeTab tab = TBCreativeTabs.MAIN.get();
        // The contents must be built before getDisplayItems is read. Passing false leaves out
        // operator-only entries.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, viewer.registryAccess()));
        List<ItemStack> shown = List.copyOf(tab.getDisplayItems());
        // The count equals the two lists' sizes added together, so the tab holds nothing besides
        // the mod's items and block items.
        assertEquals(TBItems.ALL.size() + TBBlocks.ALL_ITEMS.size(), shown.size());
        assertTrue(shown.getFirst().is(TBItems.ALL.getFirst().get()));
        // The first block item sits right after the last item, at index TBItems.ALL.size().
        assertTrue(shown.get(TBItems.ALL.size()).is(TBBlocks.ALL_ITEMS.getFirst().get()));
        ItemStack bracelet = shown.stream().filter(stack -> stack.is(TBItems.IRON_CASTING_BRACELET.get())).findFirst().orElseThrow();
        CastingBraceletItem item = (CastingBraceletItem) bracelet.getItem();
        // The tab's bracelet is built full, with its Air vis equal to its maximum.
        assertEquals(item.getMaxVis(bracelet), item.getVis(bracelet, Aspect.AIR));
    }

    @Test
    void holdingTheScytheShowsItsHolderAsHerobrine() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.HEROBRINES_SCYTHE.get()));
        // The name follows what is held now. Emptying the hand brings back the login name.
        assertEquals("Herobrine", player.getDisplayName().getString());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals("tester", player.getDisplayName().getString());
    }

    @Test
    void aThaumiumAnvilRepairsAnIronSwordWithIronIngots() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        BlockPos pos = new BlockPos(16, 70, 8);
        // Flag 3 updates neighbours and sends the change to clients.
        player.serverLevel().setBlock(pos, TBBlocks.THAUMIUM_ANVIL.get().defaultBlockState(), 3);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Damage 200 makes any repair show as a lower value.
        sword.setDamageValue(200);
        player.getInventory().setItem(9, sword);
        player.getInventory().setItem(10, new ItemStack(Items.IRON_INGOT, 4));
        // Thirty levels leave room for the anvil's experience cost.
        player.giveExperienceLevels(30);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-handed use on the anvil opens its menu.
        player.gameMode.useItemOn(player, player.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Shift-clicks: the sword and the ingots into the anvil, then the repaired sword back out.
        player.containerMenu.clicked(3, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, player);
        // The clicks assume three anvil slots come first, so menu slots 3 and 4 hold inventory
        // slots 9 and 10, where the sword and ingots were put. Slot 2 is the output.
        player.containerMenu.clicked(4, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, player);
        player.containerMenu.clicked(2, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, player);
        player.closeContainer();
        ItemStack repaired = player.getInventory().items.stream().filter(stack -> stack.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        // Only the direction is checked: some repair was made and some ingots were used, with no
        // exact amounts.
        assertTrue(repaired.getDamageValue() < 200);
        assertTrue(player.getInventory().countItem(Items.IRON_INGOT) < 4);
        // Emptied so that later tests find no leftover sword or ingots.
        player.getInventory().clearContent();
    }

    @Test
    void scoopingPyrofluidFromAStackOfBucketsKeepsTheOtherBucketsAndTheFluid() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        BlockPos pos = new BlockPos(8, 70, 8);
        player.serverLevel().setBlock(pos, TBBlocks.PYROFLUID.get().defaultBlockState(), 3);
        // A stack of three buckets, so the test can see that only one is used.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET, 3));
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // One bucket is used and two stay in the hand, while the filled bucket goes into the
        // inventory.
        assertTrue(player.getMainHandItem().is(Items.BUCKET) && player.getMainHandItem().getCount() == 2);
        assertTrue(player.getInventory().contains(new ItemStack(Items.LAVA_BUCKET)));
        // The block is still pyrofluid after scooping, so scooping does not remove the fluid.
        assertTrue(player.serverLevel().getBlockState(pos).is(TBBlocks.PYROFLUID.get()));
    }

    @Test
    void minedPyrofluidResidueLeavesTheMinimumPowderWhenTheMaximumIsSetToIt() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        BlockPos pos = new BlockPos(8, 70, 12);
        // Level 15 is the residue state this test mines.
        player.serverLevel().setBlock(pos, TBBlocks.PYROFLUID.get().defaultBlockState().setValue(PyrofluidBlock.LEVEL, 15), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // The config value is reached by its path and cast to an integer setting.
        @SuppressWarnings("unchecked")
        var maximum = (net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Integer>) TBServerConfig.SPEC.getValues()
                .get("pyrofluid.maximum_blaze_powder");
        // A maximum of 5 is taken as equal to the minimum, which pins the drop to exactly 5, as
        // the final assertion expects.
        maximum.set(5);
        try {
            assertTrue(player.gameMode.destroyBlock(pos));
        } finally {
            // Puts back 37, the value the test takes as the default, even if the assertion failed.
            maximum.set(37);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        int powder = 0;
        // Counts blaze powder in the drops within one block of the mined spot. Every drop is
        // discarded so later tests do not see it.
        for (ItemEntity drop : player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0D))) {
            powder += drop.getItem().is(Items.BLAZE_POWDER) ? drop.getItem().getCount() : 0;
            drop.discard();
        }
        assertEquals(5, powder);
    }

    @Test
    void sneakUsingTheRevolverOpensItsJarChamberWhichTakesOnlyJarsIntoTheRevolver() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
        // Sneaking is held only for the use and released straight after, so later tests do not act
        // while sneaking.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, player.level(), revolver, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        RevolverMenu chamber = (RevolverMenu) player.containerMenu;
        ItemStack jar = new ItemStack(TCItems.JAR_OF_ESSENTIA.get());
        // Slot 0 is the chamber: it accepts an essentia jar and refuses dirt.
        assertTrue(chamber.getSlot(0).mayPlace(jar) && !chamber.getSlot(0).mayPlace(new ItemStack(Items.DIRT)));
        // The jar is picked up from the first inventory row and put down in the chamber, as the screen's clicks do.
        player.getInventory().setItem(9, jar);
        // The menu index of inventory slot 9 is found by search instead of being assumed.
        Slot row = chamber.slots.stream().filter(slot -> slot.container == player.getInventory() && slot.getContainerSlot() == 9).findFirst().orElseThrow();
        chamber.clicked(row.index, 0, ClickType.PICKUP, player);
        chamber.clicked(0, 0, ClickType.PICKUP, player);
        // The jar is read back from the revolver stack itself, so the chamber writes into the
        // item.
        assertTrue(RevolverItem.storedJar(revolver, player.level()).is(TCItems.JAR_OF_ESSENTIA.get()));
        player.closeContainer();
    }

    @Test
    void aStandingPlayersRevolverShotFliesStraightIntoTheZombieAhead() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        // Far from the other tests' positions, with a stone block placed under the feet.
        player.teleportTo(9500.5, 64, 0.5);
        level.setBlock(new BlockPos(9500, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        // Yaw 0 faces positive z and pitch 0 is level, so the zombie at z 8.5 stands eight blocks
        // straight ahead.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(9500.5, 64, 8.5, 0.0F, 0.0F);
        // Without AI the zombie stays where it was placed.
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        fireOneRevolverShot(player, level);
        // Any health lost counts as a hit.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aRevolverShotPassesAJarOfEssentiaAndLeavesItFilled() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        player.teleportTo(9600.5, 64, 0.5);
        level.setBlock(new BlockPos(9600, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        // The jar stands four blocks ahead at the height the bullet flies.
        BlockPos jarPos = new BlockPos(9600, 65, 4);
        level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        ((JarBlockEntity) level.getBlockEntity(jarPos)).addToContainer(Aspect.FIRE, 8);
        fireOneRevolverShot(player, level);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The jar is still there and still holds eight, so the bullet neither broke nor drained
        // it.
        assertTrue(level.getBlockEntity(jarPos) instanceof JarBlockEntity jar && jar.getAmount() == 8);
    }

    @Test
    void enderLeavesTurnTheGroundBelowThemOnTheLevelsRandomTicks() throws ReflectiveOperationException {
        ServerLevel level = TBLaunch.player().serverLevel();
        BlockPos leaves = new BlockPos(-8, 90, -8);
        // The ground checked is three blocks below the leaves.
        level.setBlock(leaves.below(3), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(leaves, TBBlocks.ENDER_LEAVES.get().defaultBlockState(), 3);
        // Runs at most 20000 level ticks and stops as soon as the dirt changes. Random ticks make
        // the exact moment vary.
        for (int tick = 0; tick < 20000 && level.getBlockState(leaves.below(3)).is(Blocks.DIRT); tick++) {
            level.tick(() -> true);
        }
        // Either end stone or obsidian counts as a change.
        assertTrue(level.getBlockState(leaves.below(3)).is(Blocks.END_STONE) || level.getBlockState(leaves.below(3)).is(Blocks.OBSIDIAN));
    }

    @Test
    void theBrightnessNodeFocusTakesAPrimordialPearlAsTheConfigAsksByDefault() throws ReflectiveOperationException {
        // Called only for its side effect of loading the mods, so that the recipes exist.
        TBLaunch.player();
        assertTrue(TBInfusionRecipes.recipes().get("node_focus_brightness").components(ItemStack.EMPTY).stream()
                .anyMatch(stack -> stack.is(TCItems.PRIMORDIAL_PEARL.get())));
    }

    @Test
    void anAdvancedFurnaceSetToThreefoldSpeedFeedsItsAlembicOnTheSeventhAlumentumTick() throws ReflectiveOperationException {
        ServerLevel level = TBLaunch.player().serverLevel();
        BlockPos pos = new BlockPos(16, 70, 16);
        level.setBlock(pos, TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get().defaultBlockState(), 3);
        level.setBlock(pos.above(), TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState(), 3);
        AdvancedAlchemicalFurnaceBlockEntity furnace = (AdvancedAlchemicalFurnaceBlockEntity) level.getBlockEntity(pos);
        ArcaneAlembicBlockEntity alembic = (ArcaneAlembicBlockEntity) level.getBlockEntity(pos.above());
        // The furnace's saved state is loaded directly: pending Fire 1, 100 burn ticks, speed
        // boost on and alumentum fuel.
        CompoundTag burning = new CompoundTag();
        new AspectList().add(Aspect.FIRE, 1).save(burning, "PendingAspects");
        burning.putInt("BurnTime", 100);
        burning.putBoolean("SpeedBoost", true);
        burning.putBoolean("FuelIsAlumentum", true);
        furnace.loadCustomOnly(burning, level.registryAccess());
        @SuppressWarnings("unchecked")
        var speed = (net.neoforged.neoforge.common.ModConfigSpec.ConfigValue<Integer>) TBServerConfig.SPEC.getValues()
                .get("advanced_alchemical_furnace.speed_multiplier");
        speed.set(3);
        try {
            // Six server ticks must leave the alembic empty.
            for (int tick = 0; tick < 6; tick++) {
                level.getServer().tickServer(() -> true);
            }
            assertEquals(0, alembic.getAmount());
            // The seventh tick moves exactly one essentia into it.
            level.getServer().tickServer(() -> true);
            assertEquals(1, alembic.getAmount());
        } finally {
            // Puts back 2, the value the test takes as the default.
            speed.set(2);
        }
    }

    @Test
    void aWandClickTurnsTheRelocatorToTheClickedFace() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        BlockPos pos = new BlockPos(24, 70, 16);
        player.serverLevel().setBlock(pos, TBBlocks.RELOCATOR.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false));
        // Clicking the north face must turn the relocator to face north.
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(Direction.NORTH, player.serverLevel().getBlockState(pos).getValue(RelocatorBlock.FACING));
    }

    @Test
    void aCrystalUsedOnTheDeconstructorIsSetIntoItOnce() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        BlockPos pos = new BlockPos(28, 70, 16);
        player.serverLevel().setBlock(pos, TBBlocks.ENTITY_DECONSTRUCTOR.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.FIRE_CRYSTAL_CLUSTER.get(), 2));
        // Two uses with a stack of two, to check that a second fire crystal is not taken.
        for (int use = 0; use < 2; use++) {
            player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        EntityDeconstructorBlockEntity deconstructor = (EntityDeconstructorBlockEntity) player.serverLevel().getBlockEntity(pos);
        assertTrue(deconstructor.hasCrystal(Aspect.FIRE) && deconstructor.stability() == 1);
        // Exactly one crystal was used, and the other stays in the hand.
        assertEquals(1, player.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aZombieOnAPlayersFullyCrystalledDeconstructorTeachesHimOneOfItsAspects() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(32, 70, 16);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBBlocks.ENTITY_DECONSTRUCTOR.get()));
        // The deconstructor is placed by the player, with the block below as the clicked face,
        // instead of being set directly into the world.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        // All six crystals make it stable: every deconstruction teaches and none gives warp.
        for (var crystal : List.of(TCItems.AIR_CRYSTAL_CLUSTER, TCItems.FIRE_CRYSTAL_CLUSTER, TCItems.WATER_CRYSTAL_CLUSTER,
                TCItems.EARTH_CRYSTAL_CLUSTER, TCItems.ORDER_CRYSTAL_CLUSTER, TCItems.ENTROPY_CRYSTAL_CLUSTER)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(crystal.get()));
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Stands on top of the deconstructor, 0.1 above its base.
        zombie.moveTo(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, 0.0F, 0.0F);
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        // The aspects the zombie scans as are the ones whose pool total is compared.
        Aspect[] taught = ThaumometerScanManager.entityAspects(zombie).getAspects();
        // The player's pool summed over those aspects before any deconstruction.
        int before = Arrays.stream(taught).mapToInt(aspect -> TCResearchManager.getAspectPool(player, aspect)).sum();
        // Twenty server ticks give the deconstructor time to act.
        for (int tick = 0; tick < 20; tick++) {
            level.getServer().tickServer(() -> true);
        }
        zombie.discard();
        // Any rise in the summed pool counts as being taught.
        assertTrue(Arrays.stream(taught).mapToInt(aspect -> TCResearchManager.getAspectPool(player, aspect)).sum() > before);
    }

    @Test
    void aWornBloodyChestplateGivesItsArmourAndMoreHealth() throws ReflectiveOperationException {
        ServerPlayer wearer = TBLaunch.player();
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(TBItems.BLOODY_CHESTPLATE.get()));
        // One server tick applies the chestplate's armour and health attributes.
        wearer.getServer().tickServer(() -> true);
        assertEquals(((ArmorItem) TBItems.BLOODY_CHESTPLATE.get()).getDefense(), wearer.getArmorValue());
        // A maximum of 24 against the base of 20 means the chestplate adds four health.
        assertEquals(24.0F, wearer.getMaxHealth(), 0.001F);
        wearer.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // Another tick is needed before the attributes are removed again.
        wearer.getServer().tickServer(() -> true);
        assertEquals(0, wearer.getArmorValue());
        assertEquals(20.0F, wearer.getMaxHealth(), 0.001F);
    }

    /** The player, standing still, fires a revolver loaded with one shot and lets the bullet fly for half a second. */
    private static void fireOneRevolverShot(ServerPlayer player, ServerLevel level) {
        ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
        // Exactly one shot is loaded.
        RevolverItem.setShots(revolver, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
        // Standing on the ground for a second, the player has no downward speed to lend the bullet.
        for (int tick = 0; tick < 20; tick++) {
            player.getServer().tickServer(() -> true);
        }
        // Fires the shot along the direction the player faces.
        player.gameMode.useItem(player, level, revolver, InteractionHand.MAIN_HAND);
        // Ten server ticks give the bullet half a second of flight.
        for (int tick = 0; tick < 10; tick++) {
            player.getServer().tickServer(() -> true);
        }
    }
}
