package thaumcraft.common.worldgen;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.blocks.LootContainerBlock;
import thaumcraft.common.registry.TCBlocks;

/**
 * Builds reserved Outer Lands mazes into the level, one layout cell per chunk. A maze starts
 * building when a traveller first needs its entrance; the portal cell is built at once and the
 * other active cells follow a few per tick, nearest the entrance first, once every chunk a cell
 * may write to is loaded.
 * <p>
 * Every cell has a solid floor at y 51 and ceiling at y 61 with ancient stone walls between. A
 * corridor cell opens an 8-wide room in its middle and an 8-wide passage to each exit edge, so
 * the passages of two linked cells meet at their shared edge. The four boss cells form one
 * 32-block room with 3-block outer walls; its exit passage ends at a door wall holding the
 * eldritch lock at {@link OuterLandsBossRoom#lockPosition()}.
 */
public final class OuterLandsMazeGenerator {
    static final int FLOOR_Y = 51;
    static final int CEILING_Y = 61;
    private static final int CELLS_PER_TICK = 4;
    private static final int BOSS_WALL = 3;
    private static final ResourceLocation OUTER_LANDS =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands");

    private OuterLandsMazeGenerator() {
    }

    public static OuterLandsMazeReservation ensureReservation(ServerLevel outer, ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal) {
        return OuterLandsMazeSavedData.get(outer).ensureReservation(outer.getSeed(), sourceDimension, sourcePortal);
    }

    /**
     * Reserves the portal's maze if needed, starts its generation and builds the portal cell now,
     * so a traveller arrives at a standing portal. Returns the maze's entrance portal.
     */
    public static BlockPos ensureEntranceReady(ServerLevel outer, ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal) {
        OuterLandsMazeSavedData data = OuterLandsMazeSavedData.get(outer);
        OuterLandsMazeReservation reservation = ensureReservation(outer, sourceDimension, sourcePortal);
        data.requestGeneration(reservation);
        OuterLandsMazeLayout.Layout layout = reservation.layout();
        int portalIndex = layout.portalZ() * layout.width() + layout.portalX();
        if (!reservation.isCellGenerated(portalIndex)) {
            outer.getChunk(reservation.cellChunkX(portalIndex), reservation.cellChunkZ(portalIndex));
            buildCell(outer, reservation, portalIndex);
            data.markCellGenerated(reservation, portalIndex);
        }
        return reservation.entranceCenter();
    }

    /**
     * Builds up to CELLS_PER_TICK waiting cells of the mazes being generated in this level.
     */
    public static void tick(ServerLevel level) {
        if (!level.dimension().location().equals(OUTER_LANDS)) {
            return;
        }
        OuterLandsMazeSavedData data = OuterLandsMazeSavedData.get(level);
        int budget = CELLS_PER_TICK;
        for (OuterLandsMazeReservation reservation : data.reservations()) {
            if (reservation.generationState() != OuterLandsMazeReservation.GenerationState.GENERATING) {
                continue;
            }
            for (int index : reservation.generationOrder()) {
                if (budget == 0) {
                    return;
                }
                if (reservation.isCellGenerated(index) || !isLoaded(level, reservation.cellWriteFootprint(index))) {
                    continue;
                }
                buildCell(level, reservation, index);
                data.markCellGenerated(reservation, index);
                budget--;
            }
        }
    }

    /**
     * The boss room whose cells hold the lock's chunk; the caller checks the exact lock position.
     */
    public static Optional<OuterLandsBossRoom> findBossRoom(ServerLevel level, BlockPos lockPos) {
        return OuterLandsMazeSavedData.get(level).findBossRoomAtChunk(lockPos.getX() >> 4, lockPos.getZ() >> 4);
    }

    private static boolean isLoaded(ServerLevel level, OuterLandsMazeReservation.ChunkRectangle footprint) {
        for (int chunkX = footprint.minChunkX(); chunkX <= footprint.maxChunkX(); chunkX++) {
            for (int chunkZ = footprint.minChunkZ(); chunkZ <= footprint.maxChunkZ(); chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    static void buildCell(ServerLevel level, OuterLandsMazeReservation reservation, int index) {
        int cell = reservation.cellValue(index);
        int feature = OuterLandsMazeLayout.feature(cell);
        int exits = cell & 0xf;
        Cell c = new Cell(level, reservation.cellChunkX(index) * 16, reservation.cellChunkZ(index) * 16);
        BlockState stone = TCBlocks.ANCIENT_STONE.get().defaultBlockState();
        c.fill(0, FLOOR_Y, 0, 15, FLOOR_Y, 15, stone);
        c.fill(0, CEILING_Y, 0, 15, CEILING_Y, 15, stone);
        c.fill(0, FLOOR_Y + 1, 0, 15, CEILING_Y - 1, 15, stone);
        if (feature >= 2 && feature <= 5) {
            buildBossCell(c, feature, exits);
            return;
        }
        // Rooms with a feature are wider than the plain corridor junction.
        int low = feature == 0 ? 4 : 2;
        c.air(low, low, 15 - low, 15 - low);
        if ((exits & OuterLandsMazeLayout.N) != 0) c.air(4, 0, 11, low);
        if ((exits & OuterLandsMazeLayout.S) != 0) c.air(4, 15 - low, 11, 15);
        if ((exits & OuterLandsMazeLayout.E) != 0) c.air(15 - low, 4, 15, 11);
        if ((exits & OuterLandsMazeLayout.W) != 0) c.air(0, 4, low, 11);
        c.fill(7, CEILING_Y, 7, 8, CEILING_Y, 8, TCBlocks.GLOWING_ANCIENT_STONE.get().defaultBlockState());
        decorate(c, reservation, feature, reservation.seed() * 31L + index);
    }

    /**
     * Feature 2 is the upper-left quarter, 3 east of it, 4 south of it and 5 diagonal; each keeps
     * a thick wall on its two outer sides, and the exit cell cuts its passage through one of them.
     */
    private static void buildBossCell(Cell c, int feature, int exits) {
        boolean west = feature == 2 || feature == 4;
        boolean north = feature == 2 || feature == 3;
        c.air(west ? BOSS_WALL : 0, north ? BOSS_WALL : 0, west ? 15 : 15 - BOSS_WALL, north ? 15 : 15 - BOSS_WALL);
        c.fill(7, CEILING_Y, 7, 8, CEILING_Y, 8, TCBlocks.GLOWING_ANCIENT_STONE.get().defaultBlockState());
        if (exits == 0) {
            return;
        }
        Direction exit = switch (exits) {
            case OuterLandsMazeLayout.N -> Direction.NORTH;
            case OuterLandsMazeLayout.S -> Direction.SOUTH;
            case OuterLandsMazeLayout.E -> Direction.EAST;
            default -> Direction.WEST;
        };
        // The passage runs through the wall up to the door line of the lock, which closes it.
        BlockState door = TCBlocks.ANCIENT_ROCK.get().defaultBlockState();
        int doorLine = switch (exit) {
            case NORTH, WEST -> BOSS_WALL;
            default -> 16 - BOSS_WALL;
        };
        switch (exit) {
            case NORTH -> c.air(4, 0, 11, doorLine - 1);
            case SOUTH -> c.air(4, doorLine + 1, 11, 15);
            case EAST -> c.air(doorLine + 1, 4, 15, 11);
            default -> c.air(0, 4, doorLine - 1, 11);
        }
        if (exit.getAxis() == Direction.Axis.Z) {
            c.fill(4, FLOOR_Y + 1, doorLine, 11, CEILING_Y - 1, doorLine, door);
            c.set(8, 55, doorLine, lock(exit));
        } else {
            c.fill(doorLine, FLOOR_Y + 1, 4, doorLine, CEILING_Y - 1, 11, door);
            c.set(doorLine, 55, 8, lock(exit));
        }
    }

    private static BlockState lock(Direction exit) {
        return TCBlocks.ELDRITCH_LOCK.get().defaultBlockState().setValue(EldritchDeviceBlock.FACING, exit);
    }

    /**
     * Feature 1 is the entrance portal, 6 the chest room, 7 to 9 dead-end rooms (loot, crab
     * spawner, trap) and 10 to 14 corridor decorations (crystals, tiled floor, lit ceiling,
     * pillars, rubble).
     */
    private static void decorate(Cell c, OuterLandsMazeReservation reservation, int feature, long seed) {
        java.util.Random random = new java.util.Random(seed);
        int y = FLOOR_Y + 1;
        switch (feature) {
            case 1 -> {
                BlockPos portal = reservation.entranceCenter();
                c.level().setBlock(portal.below(), TCBlocks.ANCIENT_STONE_PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                c.level().setBlock(portal, TCBlocks.ELDRITCH_PORTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            case 6 -> {
                c.fill(3, FLOOR_Y, 3, 12, FLOOR_Y, 12, TCBlocks.OBSIDIAN_TILE.get().defaultBlockState());
                for (int[] corner : new int[][] {{2, 2}, {13, 2}, {2, 13}, {13, 13}}) {
                    c.set(corner[0], y, corner[1], loot(random.nextInt(3) == 0 ? 2 : 1, random.nextBoolean()));
                }
            }
            case 7 -> {
                for (int i = 0; i < 2 + random.nextInt(2); i++) {
                    c.set(2 + random.nextInt(12), y, 2 + random.nextInt(12), loot(random.nextInt(4) == 0 ? 1 : 0,
                            random.nextBoolean()));
                }
            }
            case 8 -> c.set(8, y, 8, TCBlocks.ELDRITCH_CRAB_SPAWNER.get().defaultBlockState()
                    .setValue(EldritchDeviceBlock.FACING, Direction.UP));
            case 9 -> {
                c.set(8, FLOOR_Y, 8, TCBlocks.ELDRITCH_TRAP.get().defaultBlockState()
                        .setValue(EldritchDeviceBlock.FACING, Direction.UP));
                c.set(8, y, 8, loot(1, false));
            }
            case 10 -> {
                c.set(4, y, 4, TCBlocks.ELDRITCH_CRYSTAL.get().defaultBlockState());
                c.set(11, CEILING_Y - 1, 11, TCBlocks.ELDRITCH_CRYSTAL.get().defaultBlockState());
            }
            case 11 -> c.fill(5, FLOOR_Y, 5, 10, FLOOR_Y, 10, TCBlocks.OBSIDIAN_TILE.get().defaultBlockState());
            case 12 -> c.fill(5, CEILING_Y, 5, 10, CEILING_Y, 10, TCBlocks.GLOWING_ANCIENT_STONE.get().defaultBlockState());
            case 13 -> {
                for (int[] corner : new int[][] {{4, 4}, {11, 4}, {4, 11}, {11, 11}}) {
                    c.fill(corner[0], y, corner[1], corner[0], CEILING_Y - 1, corner[1],
                            TCBlocks.ANCIENT_ROCK.get().defaultBlockState());
                }
            }
            case 14 -> {
                for (int i = 0; i < 6; i++) {
                    c.set(4 + random.nextInt(8), y, 4 + random.nextInt(8), random.nextBoolean()
                            ? TCBlocks.ANCIENT_ROCK.get().defaultBlockState() : Blocks.COBWEB.defaultBlockState());
                }
            }
            default -> {
            }
        }
    }

    private static BlockState loot(int tier, boolean crate) {
        return (crate ? TCBlocks.LOOT_CRATE.get() : TCBlocks.LOOT_URN.get()).defaultBlockState()
                .setValue(LootContainerBlock.TIER, tier);
    }

    /**
     * Writes in one chunk by local x/z; flag 2 sends changes to clients without neighbour updates.
     */
    private record Cell(ServerLevel level, int minX, int minZ) {
        void set(int x, int y, int z, BlockState state) {
            level.setBlock(new BlockPos(minX + x, y, minZ + z), state, Block.UPDATE_CLIENTS);
        }

        void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++)
                    for (int y = y0; y <= y1; y++)
                        set(x, y, z, state);
        }

        void air(int x0, int z0, int x1, int z1) {
            fill(x0, FLOOR_Y + 1, z0, x1, CEILING_Y - 1, z1, Blocks.AIR.defaultBlockState());
        }
    }
}
