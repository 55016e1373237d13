// Stand-in for Minecraft's StructureStart: one generated structure, its chunk and bounds.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox boundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
    }

    public Structure getStructure() { return structure; }
    public ChunkPos getChunkPos() { return chunkPos; }
    public BoundingBox getBoundingBox() { return boundingBox; }

    /**
     * Valid whenever a box is set; Minecraft's StructureStart checks for pieces instead.
     */
    public boolean isValid() {
        return boundingBox != null;
    }
}
