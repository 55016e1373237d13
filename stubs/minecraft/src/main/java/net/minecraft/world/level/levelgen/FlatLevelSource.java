// Stand-in for Minecraft's FlatLevelSource: the superflat generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /** A flat generator over one biome. */
    public static FlatLevelSource overBiome(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        return new FlatLevelSource(new net.minecraft.world.level.biome.FixedBiomeSource(biome));
    }
}
