// Stand-in for Minecraft's ChunkMap: sends chunk changes to players (nothing to send here).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
    }
}
