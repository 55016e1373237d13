// Stand-in for Minecraft's ChunkPyramid: the steps of chunk generation; only the feature step writes into its neighbours.
package net.minecraft.world.level.chunk.status;

public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid();

    private ChunkPyramid() {}

    public ChunkStep getStepTo(ChunkStatus status) {
        return new ChunkStep(status, status == ChunkStatus.FEATURES ? 1 : 0);
    }
}
