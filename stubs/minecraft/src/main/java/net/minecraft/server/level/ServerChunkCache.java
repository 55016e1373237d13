// Stand-in for Minecraft's ServerChunkCache: a server level's chunks, generator and tickets; a ticket loads the chunks around it.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    public final ChunkMap chunkMap = new ChunkMap();
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    @Override
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    /** Loads every chunk within the distance of the ticket's chunk. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        // Type, value and forceTicks are ignored and no ticket is kept: the square loads at once,
        // 25 chunks for distance 2, where Minecraft queues a ticket that can be removed.
        for (int x = pos.x - distance; x <= pos.x + distance; x++)
            for (int z = pos.z - distance; z <= pos.z + distance; z++)
                level.getChunk(x, z);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        addRegionTicket(type, pos, distance, value, false);
    }

    public boolean isPositionTicking(long chunkPos) {
        ChunkPos pos = new ChunkPos(chunkPos);
        return level.hasChunk(pos.x, pos.z);
    }
}
