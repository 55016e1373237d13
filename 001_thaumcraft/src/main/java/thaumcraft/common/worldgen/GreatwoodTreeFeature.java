package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blocks.AuraNodeBlock;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCBlocks;

/**
 * Greatwood tree: a two-by-two trunk with side branches, each ending in a leaf cluster, and a
 * crown on top. A spider greatwood hides a spider spawner at its base and cobwebs in its leaves;
 * a natural non-spider greatwood may hold a greatwood heart node. Every read and write goes
 * through the placement bounds, as for the big magic tree.
 */
public final class GreatwoodTreeFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Branch tips reach at most 6 blocks from the trunk and their clusters 3 more.
     */
    static final int MAX_HORIZONTAL_RADIUS = 10;

    public GreatwoodTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Placement as a feature (saplings) never rolls a heart node, which is kept for natural
        // trees.
        return generate(context.level(), context.random(), context.origin(), false,
                WorldgenPlacementBounds.from(context), false);
    }

    public static boolean generate(WorldGenLevel level, RandomSource random, BlockPos origin, boolean spiders,
            WorldgenPlacementBounds bounds) {
        return generate(level, random, origin, spiders, bounds, true);
    }

    private static boolean generate(WorldGenLevel level, RandomSource random, BlockPos origin, boolean spiders,
            WorldgenPlacementBounds bounds, boolean natural) {
        // The footprint is checked first so a rejected origin reads no blocks.
        if (!bounds.acceptsHorizontalFootprint(origin.getX(), origin.getZ(), MAX_HORIZONTAL_RADIUS)) {
            return false;
        }
        int height = 12 + random.nextInt(8);
        if (origin.getY() < level.getMinBuildHeight() + 1 || origin.getY() + height + 5 >= level.getMaxBuildHeight()) {
            return false;
        }
        for (int dx = 0; dx < 2; dx++) {
            for (int dz = 0; dz < 2; dz++) {
                BlockPos soil = origin.offset(dx, -1, dz);
                if (!bounds.canRead(soil) || !ThaumcraftTreeSupport.isSoil(level.getBlockState(soil))) {
                    return false;
                }
                for (int y = 1; y <= height; y++) {
                    BlockPos trunk = origin.offset(dx, y, dz);
                    if (!bounds.canRead(trunk) || !ThaumcraftTreeSupport.canReplace(level, trunk)) {
                        return false;
                    }
                }
            }
        }

        BlockState log = TCBlocks.GREATWOOD_LOG.get().defaultBlockState();
        BlockState leaves = TCBlocks.GREATWOOD_LEAVES.get().defaultBlockState();
        // Crown first, so the branches and trunk placed afterwards replace the leaves they cross.
        BlockPos top = origin.above(height);
        placeCluster(level, bounds, random, top, 4, leaves, spiders);
        int branches = 3 + random.nextInt(3);
        for (int i = 0; i < branches; i++) {
            double angle = random.nextFloat() * Math.PI * 2.0D;
            int length = 3 + random.nextInt(4);
            int branchY = origin.getY() + height / 2 + random.nextInt(height / 2);
            BlockPos start = new BlockPos(origin.getX(), branchY, origin.getZ());
            BlockPos tip = new BlockPos(
                    origin.getX() + Mth.floor(Math.sin(angle) * length + 0.5D),
                    branchY + 1 + random.nextInt(3),
                    origin.getZ() + Mth.floor(Math.cos(angle) * length + 0.5D));
            placeCluster(level, bounds, random, tip, 3, leaves, spiders);
            placeBranch(level, bounds, start, tip, log);
        }
        for (int y = 0; y <= height; y++) {
            for (int dx = 0; dx < 2; dx++) {
                for (int dz = 0; dz < 2; dz++) {
                    write(level, bounds, origin.offset(dx, y, dz), log, Direction.Axis.Y);
                }
            }
        }
        // One root runs out from each side of the trunk into the ground.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos root = origin.offset(side.getStepX() == 1 ? 2 : side.getStepX() == -1 ? -1 : random.nextInt(2), 0,
                    side.getStepZ() == 1 ? 2 : side.getStepZ() == -1 ? -1 : random.nextInt(2));
            write(level, bounds, root, log, side.getAxis());
            write(level, bounds, root.below(), log, Direction.Axis.Y);
        }

        if (spiders) {
            BlockPos spawner = origin.offset(random.nextInt(2), 1, random.nextInt(2));
            if (bounds.canWrite(spawner)) {
                level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.getBlockEntity(spawner) instanceof SpawnerBlockEntity entity) {
                    entity.getSpawner().setEntityId(EntityType.CAVE_SPIDER, null, random, spawner);
                    entity.setChanged();
                }
            }
        } else if (natural && random.nextInt(TCWorldgenConfig.greatwoodHeartRarity()) == 0) {
            BlockPos heart = origin.offset(random.nextInt(2), height / 2, random.nextInt(2));
            if (bounds.canWrite(heart)) {
                level.setBlock(heart, WorldgenBlockStateProperties.set(TCBlocks.AURA_NODE.get().defaultBlockState(),
                        AuraNodeBlock.EMBEDDED_IN_GREATWOOD, true), Block.UPDATE_CLIENTS);
                if (level.getBlockEntity(heart) instanceof AuraNodeBlockEntity node) {
                    AuraNodeGeneration.initializeGreatwoodHeart(node, level, heart, level.getBiome(heart), random);
                }
            }
        }
        return true;
    }

    /**
     * A ragged ball of leaves; in a spider tree one leaf in six becomes a cobweb.
     */
    private static void placeCluster(WorldGenLevel level, WorldgenPlacementBounds bounds, RandomSource random,
            BlockPos center, int radius, BlockState leaves, boolean spiders) {
        for (int dy = -radius / 2; dy <= radius / 2 + 1; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distance = dx * dx + dz * dz + dy * dy * 2;
                    if (distance > radius * radius + random.nextInt(radius + 1)) {
                        continue;
                    }
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (bounds.canWrite(pos)) {
                        ThaumcraftTreeSupport.placeLeaf(level, pos,
                                spiders && random.nextInt(6) == 0 ? Blocks.COBWEB.defaultBlockState() : leaves);
                    }
                }
            }
        }
    }

    /**
     * A straight line of logs from the trunk to the tip, facing along its longer horizontal axis.
     */
    private static void placeBranch(WorldGenLevel level, WorldgenPlacementBounds bounds, BlockPos from, BlockPos to,
            BlockState log) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        Direction.Axis axis = Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
        for (int step = 0; step <= steps; step++) {
            double t = steps == 0 ? 0.0D : (double) step / steps;
            write(level, bounds, new BlockPos(
                    from.getX() + Mth.floor(dx * t + 0.5D),
                    from.getY() + Mth.floor(dy * t + 0.5D),
                    from.getZ() + Mth.floor(dz * t + 0.5D)), log, axis);
        }
    }

    private static void write(WorldGenLevel level, WorldgenPlacementBounds bounds, BlockPos pos, BlockState log,
            Direction.Axis axis) {
        if (bounds.canWrite(pos)) {
            ThaumcraftTreeSupport.placeLog(level, pos, log, axis);
        }
    }
}
