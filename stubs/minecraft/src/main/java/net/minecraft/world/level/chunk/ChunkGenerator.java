// Stand-in for Minecraft's ChunkGenerator: a dimension's terrain generator and its biome source.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public abstract class ChunkGenerator {
    protected BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** Features are looked up per biome when a chunk decorates; nothing is cached here. */
    public void refreshFeaturesPerStep() {
    }
}
