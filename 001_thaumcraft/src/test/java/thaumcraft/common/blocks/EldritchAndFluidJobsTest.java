/*
 * JUnit tests place eldritch device blocks and the purifying, death and flux goo fluids on the
 * launcher's overworld, run server ticks and check what they did. The checks cover a lock started
 * by a runed tablet, guardians and crabs that appear near a watching player, an obelisk column
 * rebuilt, a trap giving weakness, a warp ward and damage from the fluids, and flux goo that flows
 * and then turns into a slime or taint. The tests that spawn mobs join a player of their own, who
 * leaves before mobsOf counts and discards the mobs and the device is removed. Each test builds at
 * its own x, 40 blocks apart.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchLockBlockEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;

/** Jobs of the eldritch devices and the two fluids, driven on the launcher's level. */
class EldritchAndFluidJobsTest {
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** Counts the mobs of the type near pos and takes them away, so they leave the shared player alone. */
    private static int mobsOf(ServerLevel level, BlockPos pos, EntityType<?> type) {
        // This matches only Thaumcraft mobs whose type is exactly the one given, inside a box 16
        // blocks out from pos's block. The count is the size of the same list that was discarded,
        // so it equals the number removed. Mobs of other types in range stay.
        var mobs = level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class, new AABB(pos).inflate(16.0), mob -> mob.getType() == type);
        mobs.forEach(LegacyThaumcraftMobEntity::discard);
        return mobs.size();
    }

    @Test
    void aTabletStartsTheLockWhichStaysWhileNoBossRoomIsFound() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3000, 64, 7000);
        level.setBlock(pos, TCBlocks.ELDRITCH_LOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        EldritchLockBlockEntity lock = (EldritchLockBlockEntity) level.getBlockEntity(pos);
        // A freshly placed lock has no activation effect running.
        assertFalse(lock.activationFxActive());
        // The player uses runed tablets on it: the first starts it and is spent, the second is refused and kept.
        ServerPlayer player = TCLaunch.player();
        ItemStack tablets = new ItemStack(TCItems.RUNED_TABLET.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, tablets);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, level, tablets, InteractionHand.MAIN_HAND, hit);
        assertEquals(1, tablets.getCount());
        player.gameMode.useItemOn(player, level, tablets, InteractionHand.MAIN_HAND, hit);
        assertEquals(1, tablets.getCount());
        // The hand is emptied so the shared player does not carry the tablet into later tests.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        TCLaunch.launcher().tick(100);

        // After 100 ticks the lock's count is at least 80, and the block is still a lock, so it
        // was not replaced within those ticks.
        assertTrue(lock.count() >= 80);
        assertTrue(level.getBlockState(pos).is(TCBlocks.ELDRITCH_LOCK.get()));
    }

    @Test
    void anAltarSpawnerCallsEldritchGuardiansWhileAPlayerIsNear() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3040, 64, 7000);
        level.setBlock(pos, TCBlocks.ELDRITCH_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        EldritchAltarBlockEntity altar = (EldritchAltarBlockEntity) level.getBlockEntity(pos);
        // The altar becomes a spawner of type 1. The assertion below expects this type to produce
        // an eldritch guardian.
        altar.setSpawner(true);
        altar.setSpawnType((byte) 1);
        // A player of its own: the guardian's orbs now strike a player who stands on the floor.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("altarwatcher");
        // A floor is laid around the altar with TCLaunch.floor and 7. The watcher is then set 6.5
        // blocks east of the altar's corner, on that floor.
        TCLaunch.floor(level, pos, 7);
        player.setPos(pos.getX() + 6.5, pos.getY(), pos.getZ() + 0.5);

        // Every 200 ticks it calls one guardian onto a random spot beside it, which may be the altar itself.
        for (int period = 0; period < 5 && level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class, new AABB(pos).inflate(16.0),
                mob -> mob.getType() == TCEntityTypes.ELDRITCH_GUARDIAN.get()).isEmpty(); period++) {
            TCLaunch.launcher().tick(200);
        }

        TCLaunch.launcher().leavePlayer(player);
        // The assertion expects exactly one guardian, since the loop stops at the first period
        // that shows one. mobsOf then removes it.
        assertEquals(1, mobsOf(level, pos, TCEntityTypes.ELDRITCH_GUARDIAN.get()));
        // The altar is removed so it can call no more guardians on the shared level.
        level.removeBlock(pos, false);
    }

    @Test
    void theCrabSpawnerLetsCrabsOutOfItsFace() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3080, 64, 7000);
        level.setBlock(pos, TCBlocks.ELDRITCH_CRAB_SPAWNER.get().defaultBlockState()
                .setValue(EldritchDeviceBlock.FACING, Direction.UP), Block.UPDATE_ALL);
        TCLaunch.floor(level, pos, 5);
        // A player of its own: the crabs now leap at a player who stands on the floor.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("crabwatcher");
        player.setPos(pos.getX() + 4.5, pos.getY(), pos.getZ() + 0.5);

        // After 150 ticks the assertion below expects exactly one crab within 16 blocks.
        TCLaunch.launcher().tick(150);

        TCLaunch.launcher().leavePlayer(player);
        assertEquals(1, mobsOf(level, pos, TCEntityTypes.ELDRITCH_CRAB.get()));
        level.removeBlock(pos, false);
    }

    @Test
    void anObeliskBaseRebuildsTheColumnAboveIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3120, 64, 7000);
        EldritchObeliskBlock obelisk = (EldritchObeliskBlock) TCBlocks.ELDRITCH_OBELISK.get();
        // baseState(NORTH) places only the base, so the column check fails until ticks have run.
        level.setBlock(pos, obelisk.baseState(Direction.NORTH), Block.UPDATE_ALL);
        assertFalse(EldritchObeliskBlock.hasCompleteColumn(level, pos));
        // 20 ticks must be enough for the base to put back the full column above it.
        TCLaunch.launcher().tick(20);
        assertTrue(EldritchObeliskBlock.hasCompleteColumn(level, pos));
    }

    @Test
    void theTrapStrikesAPlayerStandingOnIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3160, 64, 7000);
        level.setBlock(pos, TCBlocks.ELDRITCH_TRAP.get().defaultBlockState()
                .setValue(EldritchDeviceBlock.FACING, Direction.UP), Block.UPDATE_ALL);
        ServerPlayer player = TCLaunch.player();
        // The player stands one block above the trap's position, on top of it. Effects are cleared
        // first, so any weakness checked below comes from the trap.
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        player.removeAllEffects();

        TCLaunch.launcher().tick(20);

        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        level.removeBlock(pos, false);
        // Effects and health are reset afterwards because this player is shared with the other
        // tests.
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
    }

    @Test
    void purifyingFluidWardsABathingPlayerAgainstWarp() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3200, 64, 7000);
        level.setBlock(pos, TCBlocks.PURIFYING_FLUID.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TCLaunch.player();
        player.removeAllEffects();
        // The player steps into the pool.
        TCLaunch.floor(level, pos, 0);
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // One tick in the fluid must be enough for the ward to be applied.
        TCLaunch.launcher().tick(1);
        assertTrue(player.hasEffect(TCMobEffects.WARP_WARD));
    }

    @Test
    void deathFluidDissolvesWhatLivesInIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(3240, 64, 7000);
        level.setBlock(pos, TCBlocks.DEATH_FLUID.get().defaultBlockState(), Block.UPDATE_ALL);
        Cow cow = EntityType.COW.create(level);
        cow.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(cow);
        TCLaunch.floor(level, pos, 0);
        // Health is read after the cow is in the fluid and before the tick, so any drop comes from
        // that one tick.
        float before = cow.getHealth();
        TCLaunch.launcher().tick(1);
        assertTrue(cow.getHealth() < before);
    }

    @Test
    void fluxGooFlowsOverTheFloorAndPennedInItBecomesASlimeOrTaint() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos spill = new BlockPos(3280, 65, 7000);
        BlockPos pit = spill.east(10);
        // A stone layer one block below spill runs from 4 west of spill to 1 east of pit. With
        // spill at x 3280, that is x 3276 to 3291 and z 6996 to 7001 at y 64.
        for (BlockPos at : BlockPos.betweenClosed(spill.offset(-4, -1, -4), pit.offset(1, -1, 1))) {
            level.setBlock(at, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Stone on the four horizontal sides of pit pens in that goo, so it has nowhere to flow.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            level.setBlock(pit.relative(side), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(spill, TCBlocks.FLUX_GOO.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pit, TCBlocks.FLUX_GOO.get().defaultBlockState(), Block.UPDATE_ALL);

        // The goo flows by its scheduled ticks; random ticks are off meanwhile, since one could turn the spilt goo into a slime or
        // taint before it flows (about 1 run in 300).
        level.getGameRules().set(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING, 0);
        try {
            TCLaunch.launcher().tick(100);
        } finally {
            // The finally block sets the rule to 3 even if ticking throws, so the level is not
            // left with random ticks off.
            level.getGameRules().set(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING, 3);
        }
        // Flowed means more than one goo block in the 3 by 3 square around spill.
        assertTrue(BlockPos.betweenClosedStream(spill.offset(-1, 0, -1), spill.offset(1, 0, 1))
                .filter(at -> level.getBlockState(at).is(TCBlocks.FLUX_GOO.get())).count() > 1, "the spilt goo flowed");
        assertTrue(level.getBlockState(pit).is(TCBlocks.FLUX_GOO.get()));

        // The penned goo cannot flow; only its random ticks, sped up by the game rule, turn it into a slime or taint.
        TCLaunch.randomTicksUntil(level, () -> !level.getBlockState(pit).is(TCBlocks.FLUX_GOO.get()), 100);
        // mobsOf runs first, so any slime within 16 blocks is discarded either way. The test
        // passes on exactly one slime, or else on taint fibres in the pit.
        assertTrue(mobsOf(level, pit, TCEntityTypes.THAUMIC_SLIME.get()) == 1 || level.getBlockState(pit).is(TCBlocks.TAINT_FIBRES.get()));
    }
}
