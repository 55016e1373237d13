// Stand-in for Minecraft's StructurePoolElement: one piece a jigsaw pool can place.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    protected static <E extends StructurePoolElement> RecordCodecBuilder<E, StructureTemplatePool.Projection> projectionCodec() {
        return StructureTemplatePool.Projection.CODEC.fieldOf("projection").forGetter(StructurePoolElement::getProjection);
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public abstract Vec3i getSize(StructureTemplateManager templates, Rotation rotation);

    public abstract List<StructureTemplate.StructureBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager templates,
            BlockPos position, Rotation rotation, RandomSource random);

    public abstract BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation);

    public abstract boolean place(StructureTemplateManager templates, WorldGenLevel level, StructureManager structures,
            ChunkGenerator generator, BlockPos readOrigin, BlockPos writeOrigin, Rotation rotation, BoundingBox bounds,
            RandomSource random, LiquidSettings liquidSettings, boolean keepJigsaws);

    public abstract StructurePoolElementType<?> getType();
}
