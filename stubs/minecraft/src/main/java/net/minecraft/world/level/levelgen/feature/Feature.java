// Stand-in for Minecraft's Feature: places blocks into a level; the vanilla features the mods call place plain shapes.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.BlockStateConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.HugeMushroomFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    /** A blob of up to size blocks around the origin, each replacing a state its target accepts. */
    public static final Feature<OreConfiguration> ORE = new Feature<>(Codec.unit(() -> null)) {
        @Override
        public boolean place(FeaturePlaceContext<OreConfiguration> context) {
            boolean placed = false;
            BlockPos.MutableBlockPos pos = context.origin().mutable();
            RandomSource random = context.random();
            // Takes one random step per block for size steps, where Minecraft fills an
            // ellipsoid-shaped vein, so shapes and counts differ.
            for (int i = 0; i < context.config().size; i++) {
                BlockState current = context.level().getBlockState(pos);
                for (OreConfiguration.TargetBlockState target : context.config().targetStates) {
                    if (target.target.test(current, random)) {
                        context.level().setBlock(pos, target.state, 2);
                        placed = true;
                        break;
                    }
                }
                pos.move(Direction.values()[random.nextInt(6)]);
            }
            return placed;
        }
    };
    /** Three small balls of the state sunk into the ground below the origin. */
    public static final Feature<BlockStateConfiguration> FOREST_ROCK = new Feature<>(Codec.unit(() -> null)) {
        @Override
        public boolean place(FeaturePlaceContext<BlockStateConfiguration> context) {
            BlockPos origin = context.origin();
            WorldGenLevel level = context.level();
            // Stops above any non-empty block; Minecraft keeps descending through non-empty blocks
            // other than dirt or stone.
            while (origin.getY() > level.getMinBuildHeight() + 3 && level.isEmptyBlock(origin.below())) {
                origin = origin.below();
            }
            if (origin.getY() <= level.getMinBuildHeight() + 3) {
                return false;
            }
            for (int ball = 0; ball < 3; ball++) {
                int rx = context.random().nextInt(2);
                int ry = context.random().nextInt(2);
                int rz = context.random().nextInt(2);
                float radius = (rx + ry + rz) * 0.333F + 0.5F;
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-rx, -ry, -rz), origin.offset(rx, ry, rz))) {
                    if (pos.distSqr(origin) <= radius * radius) {
                        level.setBlock(pos, context.config().state, 3);
                    }
                }
                origin = origin.offset(-1 + context.random().nextInt(2), -context.random().nextInt(2), -1 + context.random().nextInt(2));
            }
            return true;
        }
    };
    /** A straight trunk on dirt under a round crown, where the column above the soil is free. */
    public static final Feature<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> TREE = new Feature<>(Codec.unit(() -> null)) {
        @Override
        public boolean place(FeaturePlaceContext<net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration> context) {
            WorldGenLevel level = context.level();
            BlockPos origin = context.origin();
            RandomSource random = context.random();
            var config = context.config();
            int height = config.baseHeight + random.nextInt(config.heightRandom + 1);
            if (!level.getBlockState(origin.below()).is(BlockTags.DIRT)) {
                return false;
            }
            for (int y = 0; y < height; y++) {
                BlockState state = level.getBlockState(origin.above(y));
                if (!state.isAir() && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.REPLACEABLE_BY_TREES)) {
                    return false;
                }
            }
            int radius = config.foliageRadius;
            BlockPos top = origin.above(height - 1);
            for (BlockPos pos : BlockPos.betweenClosed(top.offset(-radius, -radius, -radius), top.offset(radius, 1, radius))) {
                if (pos.distSqr(top) <= radius * radius + 1 && level.isEmptyBlock(pos)) {
                    level.setBlock(pos, config.foliageProvider.getState(random, pos), 19);
                }
            }
            for (int y = 0; y < height; y++) {
                level.setBlock(origin.above(y), config.trunkProvider.getState(random, origin.above(y)), 19);
            }
            return true;
        }
    };
    public static final Feature<HugeMushroomFeatureConfiguration> HUGE_BROWN_MUSHROOM = hugeMushroom(false);
    public static final Feature<HugeMushroomFeatureConfiguration> HUGE_RED_MUSHROOM = hugeMushroom(true);

    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    public Codec<FC> configuredCodec() {
        return configuredCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);

    public boolean place(FC config, WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        // Skips Minecraft's ensureCanWrite check on the origin, which returns false without
        // placing when the level refuses writes there.
        return place(new FeaturePlaceContext<>(Optional.empty(), level, chunkGenerator, random, origin, config));
    }

    protected void setBlock(LevelWriter level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
    }

    /** A stem of 4 to 7 blocks under a flat (brown) or domed (red) cap of the configured radius. */
    private static Feature<HugeMushroomFeatureConfiguration> hugeMushroom(boolean domed) {
        return new Feature<>(Codec.unit(() -> null)) {
            @Override
            public boolean place(FeaturePlaceContext<HugeMushroomFeatureConfiguration> context) {
                WorldGenLevel level = context.level();
                BlockPos origin = context.origin();
                RandomSource random = context.random();
                HugeMushroomFeatureConfiguration config = context.config();
                // Height is 4 to 7 here; Minecraft draws 4 to 6 and doubles it one time in twelve.
                int height = 4 + random.nextInt(4);
                BlockState below = level.getBlockState(origin.below());
                if (!below.is(BlockTags.DIRT) && !below.is(BlockTags.MUSHROOM_GROW_BLOCK)) {
                    return false;
                }
                for (int y = 0; y <= height; y++) {
                    if (!level.isEmptyBlock(origin.above(y)) && !level.getBlockState(origin.above(y)).is(BlockTags.LEAVES)) {
                        return false;
                    }
                }
                int radius = config.foliageRadius;
                for (int y = domed ? height - 3 : height; y <= height; y++) {
                    int r = domed && y < height ? radius : domed ? radius - 1 : radius;
                    for (int x = -r; x <= r; x++) {
                        for (int z = -r; z <= r; z++) {
                            boolean wall = Math.abs(x) == r || Math.abs(z) == r;
                            if (domed && y < height && !wall) continue;
                            if (Math.abs(x) == r && Math.abs(z) == r) continue;
                            BlockPos pos = origin.offset(x, y, z);
                            if (level.isEmptyBlock(pos)) {
                                setBlock(level, pos, config.capProvider.getState(random, pos));
                            }
                        }
                    }
                }
                for (int y = 0; y < height; y++) {
                    setBlock(level, origin.above(y), config.stemProvider.getState(random, origin.above(y)));
                }
                return true;
            }
        };
    }
}
