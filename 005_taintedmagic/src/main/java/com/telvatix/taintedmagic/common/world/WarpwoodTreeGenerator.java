/*
 * Grows a warpwood tree at a position in a server level. It first checks that the origin cell and
 * the space above it can be replaced, and returns false before changing anything if any cell
 * cannot. It then places a 2x2 log trunk, a roughly round leaf crown and up to eight nightshade
 * bushes around the base, and returns true.
 */
package com.telvatix.taintedmagic.common.world;

import com.telvatix.taintedmagic.common.registry.TMBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class WarpwoodTreeGenerator {
    private WarpwoodTreeGenerator() {
    }

    public static boolean generate(ServerLevel level, BlockPos origin, RandomSource random) {
        // The trunk height is 7 to 11 blocks.
        int height = 7 + random.nextInt(5);
        for (int y = 0; y <= height + 2; y++) {
            if (y == 0) {
                if (!level.getBlockState(origin).canBeReplaced()) {
                    return false;
                }
                continue;
            }
            // The top four checked layers use a 7x7 area for the crown, and the layers below use
            // 3x3 for the trunk. With a height of 7, layers 4 to 9 use radius 3.
            int radius = y >= height - 3 ? 3 : 1;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos check = origin.offset(x, y, z);
                    if (!level.getBlockState(check).canBeReplaced()) {
                        return false;
                    }
                }
            }
        }

        // 2x2 trunk; the origin column gets a single knot log
        int knotY = 1 + random.nextInt(Math.max(1, height - 2));
        // knotY falls in 1..height-2, so the knot is never the bottom or top log.
        for (int y = 0; y < height; y++) {
            BlockState trunk = y == knotY
                ? TMBlocks.WARPWOOD_KNOT_LOG.get().defaultBlockState()
                : TMBlocks.WARPWOOD_LOG.get().defaultBlockState();
            level.setBlock(origin.above(y), trunk, 3);
            level.setBlock(origin.offset(1, y, 0), TMBlocks.WARPWOOD_LOG.get().defaultBlockState(), 3);
            level.setBlock(origin.offset(0, y, 1), TMBlocks.WARPWOOD_LOG.get().defaultBlockState(), 3);
            level.setBlock(origin.offset(1, y, 1), TMBlocks.WARPWOOD_LOG.get().defaultBlockState(), 3);
        }

        // The crown is centred two blocks below the trunk top. The 0.5 shifts below place its axis
        // in the middle of the 2x2 trunk.
        BlockPos crown = origin.offset(0, height - 2, 0);
        for (int y = -1; y <= 3; y++) {
            for (int x = -4; x <= 5; x++) {
                for (int z = -4; z <= 5; z++) {
                    double dx = x - 0.5;
                    double dz = z - 0.5;
                    // The limit of 16 to 19 is rolled again for each cell, which gives the crown a
                    // ragged edge. For example, x=4, z=0, y=0 gives 12.5 and is always kept.
                    if (dx * dx + dz * dz + y * y > 16 + random.nextInt(4)) {
                        continue;
                    }
                    BlockPos leaf = crown.offset(x, y, z);
                    // Leaves never overwrite logs or other solid blocks.
                    if (level.getBlockState(leaf).canBeReplaced()) {
                        level.setBlock(leaf, TMBlocks.WARPWOOD_LEAVES.get().defaultBlockState(), 3);
                    }
                }
            }
        }

        for (int i = 0; i < 8; i++) {
            // Each of the eight tries picks a spot within 4 blocks at the origin's height, so 0 to
            // 8 bushes are placed.
            BlockPos flower = origin.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            if (level.getBlockState(flower).isAir() && TMBlocks.NIGHTSHADE_BUSH.get().defaultBlockState().canSurvive(level, flower)) {
                level.setBlock(flower, TMBlocks.NIGHTSHADE_BUSH.get().defaultBlockState(), 3);
            }
        }

        return true;
    }
}
