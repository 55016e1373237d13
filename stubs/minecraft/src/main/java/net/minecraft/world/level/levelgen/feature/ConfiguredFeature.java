// Stand-in for Minecraft's ConfiguredFeature: a feature with its settings.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        // Skips Minecraft's ensureCanWrite check, which returns false without placing where the
        // level refuses writes.
        return feature.place(new FeaturePlaceContext<>(Optional.of(this), level, chunkGenerator, random, origin, config));
    }
}
