/*
 * Grows one large branching tree of oak logs and oak leaves at an origin, or returns false without
 * placing anything when the site is rejected. Each call builds a Generator that holds the level,
 * its own random source, the placement bounds and the origin. The generator first checks the
 * location, which may lower heightLimit. It then derives the trunk height and a list of leaf nodes
 * from that limit, and places leaf clusters, then branches, then the trunk. The bounds object
 * decides every position the generator may read while testing lines and may write while placing
 * blocks.
 */
package thaumcraft.common.worldgen;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class LegacyBigMagicTreeFeature {
    /**
     * Horizontal reach checked around the origin before any work is done; each leaf node
     * separately checks a reach of 3 around its own column.
     */
    static final int MAX_HORIZONTAL_RADIUS = 11;

    private LegacyBigMagicTreeFeature() {
    }

    static boolean generate(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Same as the bounded overload, with bounds that place no limits.
        return generate(level, random, origin, WorldgenPlacementBounds.unbounded());
    }

    static boolean generate(WorldGenLevel level, RandomSource random, BlockPos origin, WorldgenPlacementBounds bounds) {
        return new Generator(level, random, origin, bounds).generate();
    }

    private static final class Generator {
        /**
         * Holds the two other axes for each major axis: index m gives the first and m+3 the
         * second. So X maps to (Z, Y), Y to (X, Z) and Z to (X, Y).
         */
        private static final int[] OTHER_COORD_PAIRS = new int[]{2, 0, 0, 1, 2, 1};

        private final WorldGenLevel level;
        private final RandomSource random;
        private final WorldgenPlacementBounds bounds;
        /**
         * Origin as {x, y, z}; every node and line is computed from these array indices.
         */
        private final int[] base;
        private final BlockState log = Blocks.OAK_LOG.defaultBlockState();
        private final BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState();
        /**
         * Starts in 11..22 and may be reduced by validTreeLocation; height and the node layout are
         * derived from it.
         */
        private int heightLimit;
        private int height;
        /**
         * Each node is {x, y, z, branchBaseY}. It is empty until generateLeafNodeList runs.
         */
        private int[][] leafNodes = new int[0][0];

        private Generator(WorldGenLevel level, RandomSource outerRandom, BlockPos origin, WorldgenPlacementBounds bounds) {
            this.level = level;
            // The outer source supplies exactly one long, however many draws the tree itself
            // makes.
            this.random = RandomSource.create(outerRandom.nextLong());
            this.bounds = bounds;
            this.base = new int[]{origin.getX(), origin.getY(), origin.getZ()};
            heightLimit = 11 + random.nextInt(12);
        }

        private boolean generate() {
            // The footprint is checked before validTreeLocation, which can change heightLimit.
            if (!bounds.acceptsHorizontalFootprint(base[0], base[2], MAX_HORIZONTAL_RADIUS) || !validTreeLocation()) {
                return false;
            }
            // Leaves are placed before branches and trunk, so log placement runs on positions that
            // leaf clusters may already occupy.
            generateLeafNodeList();
            generateLeaves();
            generateLeafNodeBases();
            generateTrunk();
            return true;
        }

        private void generateLeafNodeList() {
            // The trunk reaches about two thirds of the limit: 20 gives 13, and 11 gives 7.
            height = (int) (heightLimit * 0.6618);
            if (height >= heightLimit) {
                height = heightLimit - 1;
            }
            // Tries per layer grow with the square of the height: 20 gives (int)(1.382 + 2.367) =
            // 3, and 11 gives 2.
            int perLayer = Math.max(1, (int) (1.382 + Math.pow(heightLimit / 13.0, 2.0)));
            // The array is sized for the worst case, and the count check below also guards it.
            int[][] candidates = new int[perLayer * heightLimit][4];
            // The first node sits 3 below the limit, so its three leaf layers end just under
            // heightLimit.
            int layerY = base[1] + heightLimit - 3;
            int count = 1;
            int branchTop = base[1] + height;
            // This is taken before layerY is decremented, so inside the loop it is one more than
            // layerY - base[1].
            int relativeLayer = layerY - base[1];

            // The top node always exists and branches from the trunk top.
            candidates[0] = new int[]{base[0], layerY, base[2], branchTop};
            layerY--;
            while (relativeLayer >= 0) {
                float radius = layerSize(relativeLayer);
                if (radius >= 0.0F) {
                    for (int attempt = 0; attempt < perLayer; attempt++) {
                        // Places the candidate between 0.328 and 1.328 times the layer radius from
                        // the trunk.
                        double radial = radius * (random.nextFloat() + 0.328);
                        double angle = random.nextFloat() * Math.PI * 2.0;
                        int x = Mth.floor(radial * Math.sin(angle) + base[0] + 0.5);
                        int z = Mth.floor(radial * Math.cos(angle) + base[2] + 0.5);
                        if (bounds.acceptsHorizontalFootprint(x, z, 3)) {
                            int[] leafStart = new int[]{x, layerY, z};
                            // The leaf column must be clear of blocks other than air or leaves for
                            // three blocks up.
                            if (checkBlockLine(leafStart, new int[]{x, layerY + 3, z}) == -1) {
                                int[] branchStart = Arrays.copyOf(base, 3);
                                double horizontal = Math.sqrt(Math.pow(Math.abs(base[0] - x), 2.0)
                                        + Math.pow(Math.abs(base[2] - z), 2.0));
                                // The branch base drops 0.381 blocks per block of horizontal
                                // distance, capped at the trunk top. For example, layerY 80 at
                                // distance 5 gives (int) 78.095 = 78.
                                branchStart[1] = Math.min(branchTop, (int) (layerY - horizontal * 0.381));
                                // Rejects the node if the line from branch base to leaf start is
                                // blocked.
                                if (checkBlockLine(branchStart, leafStart) == -1 && count < candidates.length) {
                                    candidates[count++] = new int[]{x, layerY, z, branchStart[1]};
                                }
                            }
                        }
                    }
                }
                layerY--;
                relativeLayer--;
            }

            // Trims the array to the nodes actually accepted; the top node is always kept.
            leafNodes = Arrays.copyOf(candidates, count);
        }

        /**
         * Returns the spread radius for a layer offset, or a negative value for layers too low to
         * hold nodes.
         */
        private float layerSize(int relativeY) {
            // With heightLimit 20, offsets below 6 get no nodes.
            if (relativeY < heightLimit * 0.3) {
                return -1.618F;
            }
            float half = heightLimit / 2.0F;
            float offset = half - relativeY;
            float circle;
            if (offset == 0.0F) {
                circle = half;
            } else if (Math.abs(offset) >= half) {
                circle = 0.0F;
            } else {
                circle = (float) Math.sqrt(half * half - Math.abs(offset) * Math.abs(offset));
            }
            // For heightLimit 20 at offset 14, half is 10 and sqrt(100 - 16) * 0.5 gives about
            // 4.58.
            return circle * 0.5F;
        }

        /**
         * Gives the three leaf layers radii 2, 3 and 2; other layers get -1.
         */
        private static float leafSize(int layer) {
            if (layer < 0 || layer >= 3) {
                return -1.0F;
            }
            return layer != 0 && layer != 2 ? 3.0F : 2.0F;
        }

        private void generateLeaves() {
            for (int[] node : leafNodes) {
                for (int y = node[1]; y < node[1] + 3; y++) {
                    generateTreeLayer(node[0], y, node[2], leafSize(y - node[1]));
                }
            }
        }

        private void generateTreeLayer(int centerX, int y, int centerZ, float radius) {
            // Radius 2 gives a loop bound of 2, and radius 3 gives 3.
            int bound = (int) (radius + 0.618);
            for (int dx = -bound; dx <= bound; dx++) {
                for (int dz = -bound; dz <= bound; dz++) {
                    // Distance is measured from each cell's centre. Radius 2 fills only the centre
                    // and its four neighbours (5 blocks), and radius 3 fills a 5x5 square without
                    // its corners (21 blocks).
                    double distance = Math.pow(Math.abs(dx) + 0.5, 2.0) + Math.pow(Math.abs(dz) + 0.5, 2.0);
                    if (distance <= radius * radius) {
                        BlockPos pos = new BlockPos(centerX + dx, y, centerZ + dz);
                        if (bounds.canWrite(pos)) {
                            ThaumcraftTreeSupport.placeLeaf(level, pos, leaves);
                        }
                    }
                }
            }
        }

        private void generateTrunk() {
            // The trunk runs from the origin up to height inclusive, because placeBlockLine
            // includes both ends.
            placeBlockLine(base, new int[]{base[0], base[1] + height, base[2]});
        }

        private void generateLeafNodeBases() {
            int[] branchStart = Arrays.copyOf(base, 3);
            for (int[] node : leafNodes) {
                branchStart[1] = node[3];
                // Only branches starting at least a fifth of the limit above the origin are drawn,
                // which is 4 blocks for heightLimit 20.
                if (branchStart[1] - base[1] >= heightLimit * 0.2) {
                    placeBlockLine(branchStart, new int[]{node[0], node[1], node[2]});
                }
            }
        }

        private boolean validTreeLocation() {
            // Needs a block below the origin inside the world, a top below the build limit, and
            // soil under the origin.
            if (base[1] < level.getMinBuildHeight() + 1
                    || base[1] + heightLimit >= level.getMaxBuildHeight()
                    || !ThaumcraftTreeSupport.isSoil(level.getBlockState(new BlockPos(base[0], base[1] - 1, base[2])))) {
                return false;
            }

            // Scans the full column up to heightLimit - 1.
            int obstruction = checkBlockLine(base, new int[]{base[0], base[1] + heightLimit - 1, base[2]});
            if (obstruction == -1) {
                return true;
            }
            // A block fewer than 6 steps up rejects the site, and that includes a solid block at
            // the origin itself (step 0).
            if (obstruction < 6) {
                return false;
            }
            // Shrinks the tree to fit under the obstruction. For example, limit 18 with a block 9
            // up becomes 9.
            heightLimit = obstruction;
            return true;
        }

        /**
         * Walks from one point to another inclusive, one block per step along the longest axis.
         * Returns -1 if every block is air or leaves, or otherwise the number of steps taken
         * before the first other block or the first position the bounds will not read.
         */
        private int checkBlockLine(int[] from, int[] to) {
            int[] delta = new int[]{to[0] - from[0], to[1] - from[1], to[2] - from[2]};
            int major = majorAxis(delta);
            // Identical endpoints count as a clear line.
            if (delta[major] == 0) {
                return -1;
            }

            int otherA = OTHER_COORD_PAIRS[major];
            int otherB = OTHER_COORD_PAIRS[major + 3];
            int step = delta[major] > 0 ? 1 : -1;
            double slopeA = (double) delta[otherA] / delta[major];
            double slopeB = (double) delta[otherB] / delta[major];
            int distance = 0;
            // Stepping past delta by one makes the end point part of the walk.
            int end = delta[major] + step;
            for (; distance != end; distance += step) {
                int[] pos = new int[3];
                pos[major] = from[major] + distance;
                pos[otherA] = Mth.floor(from[otherA] + distance * slopeA);
                pos[otherB] = Mth.floor(from[otherB] + distance * slopeB);
                BlockPos blockPos = new BlockPos(pos[0], pos[1], pos[2]);
                if (!bounds.canRead(blockPos)) {
                    break;
                }
                BlockState state = level.getBlockState(blockPos);
                if (!state.isAir() && !state.is(BlockTags.LEAVES)) {
                    break;
                }
            }
            // A walk that breaks at the start returns 0, which differs from -1 for a clear line.
            return distance == end ? -1 : Math.abs(distance);
        }

        private void placeBlockLine(int[] from, int[] to) {
            int[] delta = new int[]{to[0] - from[0], to[1] - from[1], to[2] - from[2]};
            int major = majorAxis(delta);
            if (delta[major] == 0) {
                return;
            }

            int otherA = OTHER_COORD_PAIRS[major];
            int otherB = OTHER_COORD_PAIRS[major + 3];
            int step = delta[major] > 0 ? 1 : -1;
            double slopeA = (double) delta[otherA] / delta[major];
            double slopeB = (double) delta[otherB] / delta[major];
            // The log axis follows the line's longest axis, so steep branches get vertical logs.
            Direction.Axis axis = major == 0 ? Direction.Axis.X : major == 2 ? Direction.Axis.Z : Direction.Axis.Y;
            int distance = 0;
            int end = delta[major] + step;
            for (; distance != end; distance += step) {
                int[] pos = new int[3];
                // Coordinates are rounded with +0.5 here, while checkBlockLine floors them, so the
                // placed line can differ by one block from the tested one.
                pos[major] = Mth.floor(from[major] + distance + 0.5);
                pos[otherA] = Mth.floor(from[otherA] + distance * slopeA + 0.5);
                pos[otherB] = Mth.floor(from[otherB] + distance * slopeB + 0.5);
                BlockPos blockPos = new BlockPos(pos[0], pos[1], pos[2]);
                if (bounds.canWrite(blockPos)) {
                    ThaumcraftTreeSupport.placeLog(level, blockPos, log, axis);
                }
            }
        }

        /**
         * On ties the lower index wins, so (3, 3, 0) gives X.
         */
        private static int majorAxis(int[] delta) {
            int major = 0;
            for (int axis = 1; axis < 3; axis++) {
                if (Math.abs(delta[axis]) > Math.abs(delta[major])) {
                    major = axis;
                }
            }
            return major;
        }
    }
}
