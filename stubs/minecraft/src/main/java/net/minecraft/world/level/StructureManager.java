// Stand-in for Minecraft's StructureManager: finds generated structures by position through the level's chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelReader level;

    public StructureManager(LevelReader level) {
        this.level = level;
    }

    /** The start of a structure in the tag whose bounds hold the position, among the starts of its chunk; null when none. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        var registry = level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE);
        for (StructureStart start : level.getChunk(pos).getAllStarts().values()) {
            if (start.isValid() && start.getBoundingBox().isInside(pos)
                    && registry.wrapAsHolder(start.getStructure()).is(tag)) {
                return start;
            }
        }
        return null;
    }
}
