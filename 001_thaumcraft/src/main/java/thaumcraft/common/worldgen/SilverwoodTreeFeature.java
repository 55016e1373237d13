/*
 * Grows a silverwood tree at the origin. A random height is checked for clearance and soil, then a
 * rounded leaf crown is placed above. The trunk is a plus-shaped column of logs whose centre can
 * hold aura nodes. Diagonal buttresses go at the base and near the top, with roots at the foot and
 * short branches at height minus 4. The two static entry points also add a shimmerleaf patch,
 * while the feature's place call does not.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blocks.AuraNodeBlock;
import thaumcraft.common.registry.TCBlocks;

public final class SilverwoodTreeFeature extends Feature<NoneFeatureConfiguration> {
    public SilverwoodTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Height 7 to 10, without the flower patch.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        return generate(context.level(), context.random(), context.origin(), 7, 4, false);
    }

    /**
     * Height 7 to 10, with the flower patch.
     */
    public static boolean generate(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return generate(level, random, origin, 7, 4, true);
    }

    /**
     * Taller variant for magical forests: height 8 to 12, with the flower patch.
     */
    public static boolean generateMagicalForest(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return generate(level, random, origin, 8, 5, true);
    }

    private static boolean generate(
            WorldGenLevel level, RandomSource random, BlockPos origin,
            int minimumHeight, int randomHeight, boolean worldgen) {
        int x = origin.getX();
        int y = origin.getY();
        int z = origin.getZ();
        int height = random.nextInt(randomHeight) + minimumHeight;
        // Rejects origins on the lowest build row and trees whose top plus one would reach the
        // build limit.
        if (y < level.getMinBuildHeight() + 1 || y + height + 1 >= level.getMaxBuildHeight()) {
            return false;
        }

        for (int checkY = y; checkY <= y + height + 1; checkY++) {
            // The base row is never tested because of the checkY > y condition. Trunk rows are
            // tested 3 by 3, and the top three rows 7 by 7; for height 8 that is rows y+7 to y+9.
            int spread = checkY == y ? 0 : checkY >= y + height - 1 ? 3 : 1;
            for (int checkX = x - spread; checkX <= x + spread; checkX++) {
                for (int checkZ = z - spread; checkZ <= z + spread; checkZ++) {
                    BlockPos test = new BlockPos(checkX, checkY, checkZ);
                    if (checkY > y && !ThaumcraftTreeSupport.canReplace(level, test)) {
                        return false;
                    }
                }
            }
        }
        // Soil is checked only after clearance, so no block is placed unless both pass.
        if (!ThaumcraftTreeSupport.isSoil(level.getBlockState(origin.below()))) {
            return false;
        }

        BlockStateBundle states = new BlockStateBundle();
        // Leaves span from 5 below the top to 3 to 5 above it.
        int start = y + height - 5;
        int end = y + height + 3 + random.nextInt(3);
        for (int leafY = start; leafY <= end; leafY++) {
            // The sphere centre follows the layer within the top 3 rows, so middle layers form a
            // column and the ends round off.
            int crownY = Mth.clamp(leafY, y + height - 3, y + height);
            for (int leafX = x - 5; leafX <= x + 5; leafX++) {
            for (int leafZ = z - 5; leafZ <= z + 5; leafZ++) {
                double dx = leafX - x;
                double dy = leafY - crownY;
                double dz = leafZ - z;
                // Each block draws its own threshold of 10 to 17, which makes the edge ragged. A
                // block 3 out (distance 9) always becomes leaf, while one 4 out (16) does so only
                // when the draw is 7, a 1 in 8 chance.
                if (dx * dx + dy * dy + dz * dz < 10 + random.nextInt(8)) {
                    ThaumcraftTreeSupport.placeLeaf(level, new BlockPos(leafX, leafY, leafZ), states.leaves);
                }
            }
            }
        }

        // For height 8 this starts at 12, a 1 in 12 chance per block. Each node raises it by the
        // height, so later nodes grow rarer; none appears at offset 0 or directly above another
        // node.
        int nodeChance = (int) (height * 1.5F);
        boolean previousWasNode = false;
        for (int offset = 0; offset < height; offset++) {
            BlockPos center = origin.above(offset);
            // Only replaceable centre positions get the node or log and the four side logs.
            if (ThaumcraftTreeSupport.canReplace(level, center)) {
                if (offset > 0 && !previousWasNode && random.nextInt(nodeChance) == 0) {
                    level.setBlock(center,
                            WorldgenBlockStateProperties.set(
                                    TCBlocks.AURA_NODE.get().defaultBlockState(),
                                    AuraNodeBlock.EMBEDDED_IN_SILVERWOOD, true),
                            Block.UPDATE_CLIENTS);
                    if (level.getBlockEntity(center) instanceof AuraNodeBlockEntity node) {
                        AuraNodeGeneration.initialize(node, level, center, level.getBiome(center), random,
                                true, false, false);
                    }
                    nodeChance += height;
                    previousWasNode = true;
                } else {
                    placeVertical(level, center, states.log);
                    previousWasNode = false;
                }
                placeVertical(level, center.west(), states.log);
                placeVertical(level, center.east(), states.log);
                placeVertical(level, center.north(), states.log);
                placeVertical(level, center.south(), states.log);
            }
        }
        // Caps the trunk with one log at full height, whether or not that cell is replaceable.
        placeVertical(level, origin.above(height), states.log);

        // Each base buttress always gets one log and gets a second one above it 2 times in 3. Near
        // the top, each gets one at height minus 4 and one more below it 1 time in 3.
        int[][] diagonals = {{-1, -1}, {1, 1}, {-1, 1}, {1, -1}};
        for (int[] diagonal : diagonals) {
            int sx = diagonal[0];
            int sz = diagonal[1];
            placeVertical(level, origin.offset(sx, 0, sz), states.log);
            if (random.nextInt(3) != 0) {
                placeVertical(level, origin.offset(sx, 1, sz), states.log);
            }
        }
        for (int[] diagonal : diagonals) {
            int sx = diagonal[0];
            int sz = diagonal[1];
            placeVertical(level, origin.offset(sx, height - 4, sz), states.log);
            if (random.nextInt(3) == 0) {
                placeVertical(level, origin.offset(sx, height - 5, sz), states.log);
            }
        }

        // Each root is a horizontal log two blocks out with a vertical log beneath it.
        placeRoot(level, origin.west(2), origin.west(2).below(), states.log, Direction.Axis.X);
        placeRoot(level, origin.east(2), origin.east(2).below(), states.log, Direction.Axis.X);
        placeRoot(level, origin.north(2), origin.north(2).below(), states.log, Direction.Axis.Z);
        placeRoot(level, origin.south(2), origin.south(2).below(), states.log, Direction.Axis.Z);
        // Four horizontal branches, two blocks out at height minus 4, aligned along their axis.
        ThaumcraftTreeSupport.placeLog(level, origin.offset(-2, height - 4, 0), states.log, Direction.Axis.X);
        ThaumcraftTreeSupport.placeLog(level, origin.offset(2, height - 4, 0), states.log, Direction.Axis.X);
        ThaumcraftTreeSupport.placeLog(level, origin.offset(0, height - 4, -2), states.log, Direction.Axis.Z);
        ThaumcraftTreeSupport.placeLog(level, origin.offset(0, height - 4, 2), states.log, Direction.Axis.Z);

        if (worldgen) {
            ThaumcraftVegetationFeature.generateFlowerPatch(level, random, origin,
                    TCBlocks.SHIMMERLEAF.get());
        }
        return true;
    }

    private static void placeRoot(WorldGenLevel level, BlockPos horizontal, BlockPos down,
                                 BlockState log, Direction.Axis axis) {
        ThaumcraftTreeSupport.placeLog(level, horizontal, log, axis);
        ThaumcraftTreeSupport.placeLog(level, down, log, Direction.Axis.Y);
    }

    private static void placeVertical(WorldGenLevel level, BlockPos pos, BlockState log) {
        ThaumcraftTreeSupport.placeLog(level, pos, log, Direction.Axis.Y);
    }

    /**
     * Default silverwood log and leaf states, fetched from the registry once per generate call.
     */
    private static final class BlockStateBundle {
        private final BlockState log = TCBlocks.SILVERWOOD_LOG.get().defaultBlockState();
        private final BlockState leaves = TCBlocks.SILVERWOOD_LEAVES.get().defaultBlockState();
    }
}
