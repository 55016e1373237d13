// Stand-in for Minecraft's NoiseBasedChunkGenerator: the normal terrain generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public NoiseBasedChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }
}
