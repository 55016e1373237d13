// Stand-in for Minecraft's ChunkStatus: the generation steps a chunk passes through.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, BIOMES, NOISE, SURFACE, CARVERS, FEATURES, INITIALIZE_LIGHT, LIGHT,
    SPAWN, FULL
}
