/*
 * Recognises a 2×2-chunk boss room inside a maze reservation and turns it into world positions.
 * find scans the cells for features 2 to 5, checks they form a square (2 upper left, 3 east of it,
 * 4 south, 5 diagonal) with exactly one exit flag that points outward, then stores the square in
 * absolute chunk coordinates. The instance methods derive the centre, lock and far-corner block
 * positions from those chunks and the exit cell.
 */
package thaumcraft.common.worldgen;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record OuterLandsBossRoom(UUID mazeId, int upperLeftChunkX, int upperLeftChunkZ,
                                 int exitFeature, Direction exitDirection) {
    /**
     * Rejects exit cells other than the four boss features and vertical exits, so lockPosition's
     * default branch and the exit chunk arithmetic never see other values.
     */
    public OuterLandsBossRoom {
        if (mazeId == null || exitFeature < 2 || exitFeature > 5
                || exitDirection == null || !exitDirection.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("Invalid Outer Lands boss room");
        }
    }

    static Optional<OuterLandsBossRoom> find(OuterLandsMazeReservation reservation) {
        // firstX stays -1 until a feature-2 cell is seen; exitFeature 0 means no flagged cell yet.
        int firstX = -1, firstZ = -1, bossCells = 0, exitFeature = 0, exitFlags = 0;
        for (int index = 0; index < reservation.cellCount(); index++) {
            int feature = OuterLandsMazeLayout.feature(reservation.cellValue(index));
            if (feature < 2 || feature > 5) continue;
            bossCells++;
            if (feature == 2) {
                firstX = reservation.cellX(index);
                firstZ = reservation.cellZ(index);
            }
            int flags = reservation.cellValue(index) & 0xf;
            if (flags == 0) continue;
            // A second flagged cell, or one cell with two or more flags, invalidates the room;
            // this also guarantees direction() gets a single bit.
            if (exitFeature != 0 || Integer.bitCount(flags) != 1) return Optional.empty();
            exitFeature = feature;
            exitFlags = flags;
        }
        // The three neighbour checks are relative to the feature-2 cell and must fall inside the
        // layout bounds.
        if (bossCells != 4 || firstX < 0 || exitFeature == 0
                || !hasFeature(reservation, firstX + 1, firstZ, 3)
                || !hasFeature(reservation, firstX, firstZ + 1, 4)
                || !hasFeature(reservation, firstX + 1, firstZ + 1, 5)) {
            return Optional.empty();
        }
        Direction direction = direction(exitFlags);
        // An exit must face out of the square, e.g. cell 2 may open only north or west, never
        // toward a sibling cell.
        if (!isExternalSide(exitFeature, direction)) return Optional.empty();
        return Optional.of(new OuterLandsBossRoom(reservation.id(),
                reservation.originChunkX() + firstX, reservation.originChunkZ() + firstZ,
                exitFeature, direction));
    }

    /**
     * Shared corner of the four chunks at y 50; upper-left chunk (3, 5) gives (64, 50, 96).
     */
    public BlockPos center() {
        return new BlockPos(upperLeftChunkX * 16 + 16, 50, upperLeftChunkZ * 16 + 16);
    }

    public int exitChunkX() {
        return upperLeftChunkX + ((exitFeature == 3 || exitFeature == 5) ? 1 : 0);
    }

    public int exitChunkZ() {
        return upperLeftChunkZ + ((exitFeature == 4 || exitFeature == 5) ? 1 : 0);
    }

    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= upperLeftChunkX && chunkX <= upperLeftChunkX + 1
                && chunkZ >= upperLeftChunkZ && chunkZ <= upperLeftChunkZ + 1;
    }

    /**
     * World position of the lock inside the exit chunk, placed next to the edge the exit faces.
     */
    public BlockPos lockPosition() {
        // Exit cell 5 of that room facing south: exit chunk (4, 6) gives corner (64, 96), so the
        // lock is at (72, 55, 109).
        int x = exitChunkX() * 16;
        int z = exitChunkZ() * 16;
        return switch (exitDirection) {
            case NORTH -> new BlockPos(x + 8, 55, z + 3);
            case SOUTH -> new BlockPos(x + 8, 55, z + 13);
            case EAST -> new BlockPos(x + 13, 55, z + 8);
            case WEST -> new BlockPos(x + 3, 55, z + 8);
            default -> throw new IllegalStateException("Boss exit is not horizontal");
        };
    }

    /**
     * Middle of the chunk diagonally opposite the exit cell: exit 2 offsets (+8, +8) into cell 5's
     * chunk, exit 5 offsets (-8, -8) into cell 2's.
     */
    public BlockPos oppositeExitCorner() {
        BlockPos center = center();
        int x = exitFeature == 2 || exitFeature == 4 ? 8 : -8;
        int z = exitFeature == 2 || exitFeature == 3 ? 8 : -8;
        return center.offset(x, 0, z);
    }

    private static boolean hasFeature(OuterLandsMazeReservation reservation, int x, int z, int expectedFeature) {
        return x >= 0 && x < reservation.layout().width()
                && z >= 0 && z < reservation.layout().height()
                && reservation.layout().featureAt(x, z) == expectedFeature;
    }

    private static Direction direction(int exitMask) {
        return switch (exitMask) {
            case 1 -> Direction.NORTH;
            case 2 -> Direction.SOUTH;
            case 4 -> Direction.EAST;
            case 8 -> Direction.WEST;
            default -> throw new IllegalArgumentException("Boss room does not have one exit");
        };
    }

    private static boolean isExternalSide(int feature, Direction direction) {
        return switch (feature) {
            case 2 -> direction == Direction.NORTH || direction == Direction.WEST;
            case 3 -> direction == Direction.NORTH || direction == Direction.EAST;
            case 4 -> direction == Direction.SOUTH || direction == Direction.WEST;
            case 5 -> direction == Direction.SOUTH || direction == Direction.EAST;
            default -> false;
        };
    }
}
