/*
 * Places the mod's device blocks on the shared launcher overworld, all along z 7000 at x from 2000
 * to 2360, and drives each with player actions or server ticks before checking block states,
 * entities or jar amounts. Clicks go through gameMode.useItemOn with a hit built by hit(),
 * breaking goes through gameMode.destroyBlock, and time passes only through
 * TCLaunch.launcher().tick. The tests share one world and the same test player, so each keeps to
 * its own x to stay clear of the others.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneBoreBaseBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Jobs of the lamps, lifter, owned door and plate, warding stone and loot containers, driven on the launcher's level. */
class DeviceBlockJobsTest {
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /**
     * Builds a hit on the top face at the block's centre, not from inside the block, as a player
     * clicks the top of a block; it serves both for placing onto the block below and for clicking
     * a block itself.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    void theArcaneDoorOpensForItsOwnerOnly() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer owner = TCLaunch.player();
        ServerPlayer stranger = TCLaunch.launcher().joinPlayer("stranger");
        BlockPos pos = new BlockPos(2000, 64, 7000);
        // The owner places the door on the ground with the door item.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.ARCANE_DOOR.get()));
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos.below()));
        assertTrue(level.getBlockState(pos).is(TCBlocks.ARCANE_DOOR.get()));

        // A stranger's empty-handed click is refused; the game then passes it on.
        assertEquals(InteractionResult.PASS, stranger.gameMode.useItemOn(stranger, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos.above())));
        assertFalse(level.getBlockState(pos).getValue(ArcaneDoorBlock.OPEN));
        // The owner's click on the upper half opens both halves, and lowerPos maps the upper half
        // back to pos.
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos.above()));
        assertTrue(level.getBlockState(pos).getValue(ArcaneDoorBlock.OPEN));
        assertTrue(level.getBlockState(pos.above()).getValue(ArcaneDoorBlock.OPEN));
        assertEquals(pos, ArcaneDoorBlock.lowerPos(level.getBlockState(pos.above()), pos.above()));
    }

    @Test
    void theArcanePressurePlatePowersUnderItsOwnerAndReleases() throws ReflectiveOperationException {
        ServerLevel level = level();
        ServerPlayer owner = TCLaunch.player();
        BlockPos pos = new BlockPos(2040, 64, 7000);
        // The owner places the plate on the floor with the plate item.
        TCLaunch.floor(level, pos, 0);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.ARCANE_PRESSURE_PLATE.get()));
        owner.gameMode.useItemOn(owner, level, owner.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos.below()));
        assertTrue(level.getBlockState(pos).is(TCBlocks.ARCANE_PRESSURE_PLATE.get()));

        // The owner stands on the plate.
        owner.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        TCLaunch.launcher().tick(1);
        assertTrue(level.hasNeighborSignal(pos.above()));
        // Moving the owner 10 blocks away and waiting 21 ticks lets the plate fall back to
        // unpowered.
        owner.setPos(pos.getX() + 10.5, pos.getY(), pos.getZ() + 0.5);
        TCLaunch.launcher().tick(21);
        assertFalse(level.getBlockState(pos).getValue(ArcanePressurePlateBlock.POWERED));
    }

    @Test
    void theWardingStoneKeepsAWardingAuraAboveIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2080, 64, 7000);
        level.setBlock(pos, TCBlocks.PAVING_STONE_WARDING.get().defaultBlockState(), Block.UPDATE_ALL);
        // The 101 ticks give the warding stone time to fill both blocks above it with aura.
        TCLaunch.launcher().tick(101);
        assertTrue(level.getBlockState(pos.above()).is(TCBlocks.WARDING_AURA.get()));
        assertTrue(level.getBlockState(pos.above(2)).is(TCBlocks.WARDING_AURA.get()));
    }

    @Test
    void theLifterPushesWhatIsAboveItUpward() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2120, 64, 7000);
        level.setBlock(pos, TCBlocks.ARCANE_LIFTER.get().defaultBlockState(), Block.UPDATE_ALL);
        // The stick starts three blocks above the lifter with no motion; gravity alone would make
        // its velocity negative, so an upward velocity after one tick must come from the lifter.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 3, pos.getZ() + 0.5, new ItemStack(Items.STICK));
        item.setDeltaMovement(Vec3.ZERO);
        level.addFreshEntity(item);
        TCLaunch.launcher().tick(1);
        assertTrue(item.getDeltaMovement().y > 0.0);
    }

    @Test
    void theArcaneLampLeavesAiryLightsInTheDark() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2160, 64, 7000);
        // A roof over the lamp's reach keeps the daylight out.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-16, 17, -16), pos.offset(16, 17, 16))) {
            level.setBlock(at, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(pos, TCBlocks.ARCANE_LAMP.get().defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(100);
        // The check scans up to 33³ = 35937 positions within 16 blocks and stops at the first airy
        // light.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-16, -16, -16), pos.offset(16, 16, 16))
                .anyMatch(at -> level.getBlockState(at).is(TCBlocks.AIRY_LIGHT.get())));
    }

    @Test
    void theFertilityLampBurnsBeastEssentiaToPutAnimalsInLove() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2200, 64, 7000);
        level.setBlock(pos, TCBlocks.ARCANE_LAMP_FERTILITY.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        // Two units of beast essentia go in the jar below the lamp; one unit remains after both
        // cows are put in love, so one unit served the pair.
        jar.addToContainer(Aspect.BEAST, 2);
        TCLaunch.floor(level, pos, 2);
        Cow first = EntityType.COW.create(level);
        Cow second = EntityType.COW.create(level);
        // The cows stand two blocks east and two blocks west of the lamp.
        first.setPos(pos.getX() + 2, pos.getY(), pos.getZ());
        second.setPos(pos.getX() - 2, pos.getY(), pos.getZ());
        level.addFreshEntity(first);
        level.addFreshEntity(second);

        TCLaunch.launcher().tick(100);

        assertTrue(first.isInLove() && second.isInLove());
        assertEquals(1, jar.getAmount());
        // The lamp shows LIT after it has drawn essentia.
        assertTrue(level.getBlockState(pos).getValue(ArcaneEssentiaLampBlock.LIT));
    }

    @Test
    void theGrowthLampLightsUpOnPlantEssentiaFromAJarAndSpendsItsChargesGrowingTheCropsAroundIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2360, 64, 7000);
        // Three rows of wheat on moist farmland, above, level with and below the lamp; the top row stands in daylight.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-6, -3, -6), pos.offset(6, 1, 6))) {
            if ((at.getY() - pos.getY()) % 2 != 0) {
                level.setBlock(at, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7), Block.UPDATE_ALL);
                level.setBlock(at.above(), Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Set after the loop, the lamp replaces the wheat at pos, and the jar replaces the
        // farmland below it.
        level.setBlock(pos, TCBlocks.ARCANE_LAMP_GROWTH.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        jar.addToContainer(Aspect.PLANT, 4);
        // The lamp starts unlit, before any essentia is drawn.
        assertFalse(level.getBlockState(pos).getValue(ArcaneEssentiaLampBlock.LIT));

        TCLaunch.launcher().tick(20);

        // Within 20 ticks, one of the 4 plant units is drawn, leaving 3, and the lamp lights.
        assertEquals(3, jar.getAmount());
        assertTrue(level.getBlockState(pos).getValue(ArcaneEssentiaLampBlock.LIT));
        // Each unit gives 20 growth pulses, spent only on a crop that still grows; then the next unit is drawn.
        for (int i = 0; i < 150 && jar.getAmount() > 2; i++) {
            TCLaunch.launcher().tick(20);
        }
        assertEquals(2, jar.getAmount());
        // Only the top row at y + 2 is checked, the daylit one.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-6, 2, -6), pos.offset(6, 2, 6))
                .anyMatch(at -> level.getBlockState(at).getValue(CropBlock.AGE) > 0), "the daylit wheat grew");
    }

    @Test
    void theBoreBaseDrawsEntropyFromAJarNearby() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2240, 64, 7000);
        level.setBlock(pos, TCBlocks.ARCANE_BORE_BASE.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.east(2), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.east(2));
        // A single unit of entropy: the first draw takes it and returns true, and the second finds
        // the jar empty and returns false.
        jar.addToContainer(Aspect.ENTROPY, 1);
        ArcaneBoreBaseBlockEntity base = (ArcaneBoreBaseBlockEntity) level.getBlockEntity(pos);

        assertTrue(base.drawEssentia());
        assertFalse(base.drawEssentia());
    }

    @Test
    void aPoweredBoreWithAFocusAndPickaxeDigsTheRockAheadOfIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos base = new BlockPos(2320, 64, 7000);
        BlockPos head = base.above();
        level.setBlock(base, TCBlocks.ARCANE_BORE_BASE.get().defaultBlockState(), Block.UPDATE_ALL);
        // The bore head sits on the base, facing east with its base face up, toward the rock
        // placed east of it.
        level.setBlock(head, TCBlocks.ARCANE_BORE.get().defaultBlockState()
                .setValue(ArcaneBoreBlock.FACING, Direction.EAST).setValue(ArcaneBoreBlock.BASE_FACE, Direction.UP), Block.UPDATE_ALL);
        // A plate already set POWERED beside the head supplies redstone power.
        level.setBlock(head.west(), TCBlocks.ARCANE_PRESSURE_PLATE.get().defaultBlockState()
                .setValue(ArcanePressurePlateBlock.POWERED, true), Block.UPDATE_ALL);
        // The player opens the bore and shift-clicks a pickaxe and the focus in from the hotbar.
        ServerPlayer player = TCLaunch.player();
        // Hotbar slots 7 and 8 hold the pickaxe and the excavation focus; with the bore's menu
        // open, menu slots 36 and 37 are taken as those hotbar slots and quick-moved in.
        player.getInventory().setItem(7, new ItemStack(Items.IRON_PICKAXE));
        player.getInventory().setItem(8, new ItemStack(TCItems.FOCUS_EXCAVATION.get()));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit(head));
        player.containerMenu.clicked(36, 0, ClickType.QUICK_MOVE, player);
        player.containerMenu.clicked(37, 0, ClickType.QUICK_MOVE, player);
        player.closeContainer();
        // The rock is a 5 by 7 by 7 box of 245 stone blocks, from two to six blocks east of the
        // head and three to either side of it.
        Iterable<BlockPos> rock = BlockPos.betweenClosed(head.offset(2, -3, -3), head.offset(6, 3, 3));
        rock.forEach(at -> level.setBlock(at, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));

        // After 400 ticks, at least one block of the rock box must be empty.
        TCLaunch.launcher().tick(400);

        assertTrue(BlockPos.betweenClosedStream(head.offset(2, -3, -3), head.offset(6, 3, 3)).anyMatch(level::isEmptyBlock));
    }

    @Test
    void aLootUrnDropsTheLootBagOfItsTier() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(2280, 64, 7000);
        // The urn is set to tier 2, which is expected to drop the rare loot bag.
        BlockState urn = TCBlocks.LOOT_URN.get().defaultBlockState().setValue(LootContainerBlock.TIER, 2);
        level.setBlock(pos, urn, Block.UPDATE_ALL);
        // A player breaks it with an empty hand.
        ServerPlayer player = TCLaunch.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(player.gameMode.destroyBlock(pos));
        // All item entities within one block of the urn count here, so the size check also proves
        // nothing else dropped.
        var drops = level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(1.0));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(TCItems.LOOT_BAG_RARE.get()));
    }
}
