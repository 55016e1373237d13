// Stand-in for NeoForge's ChunkEvent: a chunk of a level is loaded (new or from storage).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(LevelAccessor level, ChunkAccess chunk) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(LevelAccessor level, ChunkAccess chunk, boolean newChunk) {
            super(level, chunk);
            this.newChunk = newChunk;
        }

        /** True when the chunk was just generated rather than read from storage. */
        public boolean isNewChunk() {
            return newChunk;
        }
    }
}
