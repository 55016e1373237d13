// Stand-in for Minecraft's ChunkStep: one generation step and how far from its chunk it may write blocks (in chunks).
package net.minecraft.world.level.chunk.status;

public record ChunkStep(ChunkStatus targetStatus, int blockStateWriteRadius) {
}
