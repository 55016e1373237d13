// Stand-in for Minecraft's ChunkSource: a level's loaded chunks.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    /** The chunk when it is loaded, else null (nothing is loaded by asking). */
    public abstract LevelChunk getChunkNow(int chunkX, int chunkZ);
}
