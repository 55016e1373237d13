/*
 * Finds the log furthest from a starting log within the same connected tree, using a breadth-first
 * search over blocks of the expected type. Any matching log within a 5x5x5 cube of a visited log
 * counts as connected, so diagonal links and one-block gaps are bridged. The search stays inside a
 * box around the origin and stops after 4096 visited logs.
 */
package thaumcraft.common.lib.utils;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockUtils {
    private static final int HORIZONTAL_LIMIT = 24;
    private static final int VERTICAL_LIMIT = 48;
    private static final int MAX_CONNECTED_LOGS = 4096;

    private BlockUtils() {
    }

    public static BlockPos findFurthestConnectedLog(BlockGetter level, BlockPos origin, Block expectedBlock) {
        // A start that is not a matching log returns the origin itself, so a position is always
        // returned.
        if (!isMatchingLog(level, origin, expectedBlock)) {
            return origin;
        }

        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        BlockPos furthest = origin;
        double furthestDistance = 0.0D;
        int connectedLogs = 0;

        open.add(origin);
        seen.add(origin);
        // The cap bounds the work. Logs still queued when it is reached are never examined, so the
        // result may then fall short of the true furthest log.
        while (!open.isEmpty() && connectedLogs < MAX_CONNECTED_LOGS) {
            BlockPos current = open.removeFirst();
            connectedLogs++;
            double distance = current.distSqr(origin);
            // Squared distance needs no root. On a tie the higher log wins, so of two logs both at
            // distSqr 8, the one with the larger Y is kept.
            if (distance > furthestDistance || (distance == furthestDistance && current.getY() > furthest.getY())) {
                furthest = current;
                furthestDistance = distance;
            }

            for (int x = -2; x <= 2; x++) {
                for (int y = 2; y >= -2; y--) {
                    for (int z = -2; z <= 2; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        BlockPos next = current.offset(x, y, z);
                        if (!withinLegacyTreeRange(origin, next) || seen.contains(next)) {
                            continue;
                        }
                        if (isMatchingLog(level, next, expectedBlock)) {
                            // Marking a position as seen when it is queued, rather than when it is
                            // dequeued, keeps it from being queued twice.
                            seen.add(next);
                            open.addLast(next);
                        }
                    }
                }
            }
        }
        return furthest;
    }

    private static boolean isMatchingLog(BlockGetter level, BlockPos pos, Block expectedBlock) {
        BlockState state = level.getBlockState(pos);
        // Needs the exact expected block, membership in the logs tag, and non-negative hardness,
        // which excludes unbreakable blocks.
        return state.is(expectedBlock) && state.is(BlockTags.LOGS) && state.getDestroySpeed(level, pos) >= 0.0F;
    }

    /**
     * The limits are measured from the search origin, not from the current log: 24 blocks
     * horizontally on each axis and 48 vertically.
     */
    private static boolean withinLegacyTreeRange(BlockPos origin, BlockPos pos) {
        return Math.abs(pos.getX() - origin.getX()) <= HORIZONTAL_LIMIT
                && Math.abs(pos.getY() - origin.getY()) <= VERTICAL_LIMIT
                && Math.abs(pos.getZ() - origin.getZ()) <= HORIZONTAL_LIMIT;
    }
}
