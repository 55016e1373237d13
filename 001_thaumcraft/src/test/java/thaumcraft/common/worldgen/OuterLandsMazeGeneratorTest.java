/*
 * Drives the outer lands maze end to end on the launched server. The first test sends the player
 * through an eldritch portal, finds the maze reservation keyed by source dimension and portal
 * block, and ticks the generator. One cell is built at once; the rest follow only after every
 * chunk of the maze footprint is loaded. It then checks the finished boss room's lock, opens it,
 * checks that block placement is refused while bosses live, and travels back. The second test
 * walks a joined player into the portal, relying on the server's own chunk loading, and expects
 * building to stall until the player walks into a new chunk.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.world.OuterLandsPortalTravel;

class OuterLandsMazeGeneratorTest {
    @Test
    void thePortalLeadsIntoAMazeThatBuildsOutToItsLockedBossRoomAndBack() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        MinecraftServer server = TCLaunch.launcher().getServer();
        ServerLevel overworld = server.overworld();
        // The outer lands dimension is looked up by its key "thaumcraft:outer_lands", the same
        // level the player must end up in.
        ServerLevel outer = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands")));
        BlockPos portal = new BlockPos(9000, 70, 9000);
        overworld.setBlock(portal, TCBlocks.ELDRITCH_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);

        // tryTravel reports success and moves the player into the outer lands, which the next
        // assertion checks by identity.
        assertTrue(OuterLandsPortalTravel.tryTravel(player, overworld, portal));
        assertSame(outer, player.level());
        // The reservation is found by the overworld dimension and the portal block it was made
        // for; orElseThrow fails the test if travel made none.
        OuterLandsMazeReservation maze = OuterLandsMazeSavedData.get(outer).findBySource(Level.OVERWORLD, portal).orElseThrow();
        assertTrue(outer.getBlockState(maze.entranceCenter()).is(TCBlocks.ELDRITCH_PORTAL.get()));
        // The other cells wait until every chunk they may write to is loaded.
        OuterLandsMazeGenerator.tick(outer);
        // Exactly one cell after the first tick: the entrance cell holding the arrival portal,
        // checked just above.
        assertEquals(1, maze.generatedCellCount());

        // The footprint's chunk bounds are inclusive, so both loops use <=; loading each chunk
        // with getChunk lets the waiting cells proceed.
        OuterLandsMazeReservation.ChunkRectangle area = maze.footprint();
        for (int x = area.minChunkX(); x <= area.maxChunkX(); x++)
            for (int z = area.minChunkZ(); z <= area.maxChunkZ(); z++)
                outer.getChunk(x, z);
        // The loop ends at COMPLETE or after 1000 ticks, so a generator that never finishes fails
        // the next assertion instead of hanging.
        for (int tick = 0; tick < 1000 && maze.generationState() != OuterLandsMazeReservation.GenerationState.COMPLETE; tick++)
            OuterLandsMazeGenerator.tick(outer);
        assertEquals(OuterLandsMazeReservation.GenerationState.COMPLETE, maze.generationState());
        OuterLandsBossRoom room = maze.bossRoom().orElseThrow();
        assertTrue(outer.getBlockState(room.lockPosition()).is(TCBlocks.ELDRITCH_LOCK.get()));
        // One step from the lock in the room's exit direction must be air, the opening out of the
        // room.
        assertTrue(outer.getBlockState(room.lockPosition().relative(room.exitDirection())).isAir());
        // findBossRoom must return the same room when given only its lock position.
        assertEquals(Optional.of(room), OuterLandsMazeGenerator.findBossRoom(outer, room.lockPosition()));
        // The first open returns GENERATED; the bosses it spawns are looked up next.
        assertEquals(OuterLandsBossRoomGenerator.OpenResult.GENERATED, OuterLandsBossRoomGenerator.open(outer, room.lockPosition(), false));
        // Bosses are searched within 16 blocks of the room centre and filtered to persistent mobs.
        List<LegacyThaumcraftMobEntity> bosses = outer.getEntitiesOfClass(LegacyThaumcraftMobEntity.class,
                new AABB(room.center()).inflate(16), LegacyThaumcraftMobEntity::isPersistenceRequired);
        assertFalse(bosses.isEmpty());
        // No building beside a live boss: the placed block is taken back; once its bosses are dead the room stays defeated.
        BlockHitResult floor = new BlockHitResult(Vec3.atCenterOf(room.center()), Direction.UP, room.center().below(), false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE, 2));
        player.gameMode.useItemOn(player, outer, player.getMainHandItem(), InteractionHand.MAIN_HAND, floor);
        // The stack is still 2: the block placed beside a live boss was taken back.
        assertEquals(2, player.getMainHandItem().getCount());
        // Each boss is killed with a player-attack damage source from the test player.
        bosses.forEach(boss -> boss.die(outer.damageSources().playerAttack(player)));
        player.gameMode.useItemOn(player, outer, player.getMainHandItem(), InteractionHand.MAIN_HAND, floor);
        // With the bosses dead, placement consumes one cobblestone.
        assertEquals(1, player.getMainHandItem().getCount());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A second open on the same lock reports ALREADY_DEFEATED.
        assertEquals(OuterLandsBossRoomGenerator.OpenResult.ALREADY_DEFEATED, OuterLandsBossRoomGenerator.open(outer, room.lockPosition(), false));

        // Adding PORTAL_COOLDOWN_TICKS to the player's tickCount lets the cooldown from the first
        // trip pass, so the return trip through the entrance portal can succeed.
        player.tickCount += OuterLandsPortalTravel.PORTAL_COOLDOWN_TICKS;
        assertTrue(OuterLandsPortalTravel.tryTravel(player, outer, maze.entranceCenter()));
        assertSame(overworld, player.level());
    }

    @Test
    void aPlayerWhoWalksIntoThePortalHasTheMazeBuiltAroundHimFromTheChunksTheServerKeepsLoadedThere() throws ReflectiveOperationException {
        // The player is joined through the launcher and ticked with the server; the test relies on
        // the server loading chunks around him.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("mazewalker");
        ServerLevel overworld = TCLaunch.launcher().getServer().overworld();
        BlockPos portal = new BlockPos(-12000, 70, 12000);
        TCLaunch.floor(overworld, portal.north(2), 2);
        overworld.setBlock(portal, TCBlocks.ELDRITCH_PORTAL.get().defaultBlockState(), Block.UPDATE_ALL);
        // He stands 1.5 blocks north of the portal block's centre, and yaw 0 faces south (+z), so
        // walking forward carries him into the portal.
        player.teleportTo(portal.getX() + 0.5, portal.getY(), portal.getZ() - 1.5);
        player.setYRot(0.0F);
        try {
            // Forward input of 1 walks him on; the loop stops once his level changes or after 40
            // ticks.
            player.setZza(1.0F);
            for (int tick = 0; tick < 40 && player.level() == overworld; tick++) {
                TCLaunch.launcher().tick(1);
            }
            player.setZza(0.0F);
            ServerLevel outer = player.serverLevel();
            assertEquals(EldritchPortalBlockEntity.OUTER_LANDS, outer.dimension());
            OuterLandsMazeReservation maze = OuterLandsMazeSavedData.get(outer).findBySource(Level.OVERWORLD, portal).orElseThrow();

            // The cells around the arrival portal are built once the server has loaded the chunks around the player.
            // Four cells a tick are built, until the rest wait for chunks no player keeps loaded.
            TCLaunch.launcher().tick(100);
            int built = maze.generatedCellCount();
            assertTrue(built > 1);
            // Twenty more ticks must not change the count, showing that building has stalled on
            // unloaded chunks rather than still running.
            TCLaunch.launcher().tick(20);
            assertEquals(built, maze.generatedCellCount());
            // Shifting by 4 turns block coordinates into chunk coordinates, e.g. block x 104 gives
            // chunk 6 and block x -12000 gives chunk -750.
            int chunkX = player.blockPosition().getX() >> 4;
            int chunkZ = player.blockPosition().getZ() >> 4;
            // The chunk ten east and ten north of the player's must be loaded, showing how far the
            // chunks kept around him reach.
            assertTrue(outer.hasChunk(chunkX + 10, chunkZ - 10));

            // Walking out along a passage of the portal cell into the next chunk loads the chunks ahead: more cells follow.
            OuterLandsMazeLayout.Layout layout = maze.layout();
            // Cells are stored row by row, so index z * width + x; for a portal at (7, 8) in a
            // width of 15 that is 127. The value holds the portal cell's exit bits.
            int exits = maze.cellValue(layout.portalZ() * layout.width() + layout.portalX());
            // Of its exits, the one towards the farthest edge of the maze: north, south, east, west.
            OuterLandsMazeReservation.ChunkRectangle area = maze.footprint();
            // Each entry is the distance in chunks from the player's chunk to the footprint's
            // north, south, east and west edge, in the same order as sides.
            int[] reach = {chunkZ - area.minChunkZ(), area.maxChunkZ() - chunkZ, area.maxChunkX() - chunkX, chunkX - area.minChunkX()};
            int[] sides = {OuterLandsMazeLayout.N, OuterLandsMazeLayout.S, OuterLandsMazeLayout.E, OuterLandsMazeLayout.W};
            // -1 means no exit chosen yet. The first exit found is taken, and a later one replaces
            // it only with a strictly larger reach, so ties keep the earlier side in N, S, E, W
            // order.
            int side = -1;
            for (int i = 0; i < 4; i++) {
                if ((exits & sides[i]) != 0 && (side < 0 || reach[i] > reach[side])) {
                    side = i;
                }
            }
            // Yaw per chosen side: 180 faces north (-z), 0 south, -90 east (+x), 90 west.
            player.setYRot(new float[] {180.0F, 0.0F, -90.0F, 90.0F}[side]);
            player.setZza(1.0F);
            // He walks for at most 100 ticks and stops as soon as either chunk coordinate of his
            // block position changes.
            for (int tick = 0; tick < 100 && (player.blockPosition().getX() >> 4) == chunkX && (player.blockPosition().getZ() >> 4) == chunkZ; tick++) {
                TCLaunch.launcher().tick(1);
            }
            player.setZza(0.0F);
            assertTrue((player.blockPosition().getX() >> 4) != chunkX || (player.blockPosition().getZ() >> 4) != chunkZ);
            TCLaunch.launcher().tick(20);
            // Twenty ticks after entering the new chunk, more cells than before must have been
            // built.
            assertTrue(maze.generatedCellCount() > built);
        } finally {
            // Removing the player in finally keeps him off the shared server even when an
            // assertion fails.
            TCLaunch.launcher().leavePlayer(player);
        }
    }
}
