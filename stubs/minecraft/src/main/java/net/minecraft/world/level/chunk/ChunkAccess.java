// Stand-in for Minecraft's ChunkAccess: one chunk of a level; blocks live in the level's store, biomes per 4x4x4 cell here.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements LevelHeightAccessor, net.neoforged.neoforge.attachment.IAttachmentHolder {
    protected final Level level;
    private final ChunkPos pos;
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private final Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> starts = new LinkedHashMap<>();
    private boolean unsaved;
    private final net.neoforged.neoforge.attachment.AttachmentHolder attachments = new net.neoforged.neoforge.attachment.AttachmentHolder(this);

    protected ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        // Delegates to the level for any position, where Minecraft's LevelChunk reads the chunk's
        // own sections.
        return level.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public <T> T getData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return attachments.getData(type);
    }

    @Override
    public boolean hasData(net.neoforged.neoforge.attachment.AttachmentType<?> type) {
        return attachments.hasData(type);
    }

    @Override
    public <T> T setData(net.neoforged.neoforge.attachment.AttachmentType<T> type, T data) {
        return attachments.setData(type, data);
    }

    /** The block entities standing in this chunk, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        // Builds a new map on each call by filtering the level's block entities, where Minecraft's
        // LevelChunk returns the chunk's own map.
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : level.blockEntities().entrySet()) {
            if (entry.getKey().getX() >> 4 == pos.x && entry.getKey().getZ() >> 4 == pos.z) {
                inChunk.put(entry.getKey(), entry.getValue());
            }
        }
        return inChunk;
    }

    /** A cell never set takes the biome the level's biome source picks there. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // Coordinates are used as given; Minecraft clamps quartY into the build height and masks
        // each coordinate to a cell of the chunk's own sections.
        Holder<Biome> biome = biomes.get(cellKey(quartX, quartY, quartZ));
        return biome != null ? biome : level.getUncachedNoiseBiome(quartX, quartY, quartZ);
    }

    /** Sets every cell of the chunk from the resolver. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int minQuartX = pos.getMinBlockX() >> 2;
        int minQuartZ = pos.getMinBlockZ() >> 2;
        int minQuartY = getMinBuildHeight() >> 2;
        int maxQuartY = (getMaxBuildHeight() - 1) >> 2;
        Map<Long, Holder<Biome>> filled = new HashMap<>();
        for (int x = minQuartX; x < minQuartX + 4; x++)
            for (int z = minQuartZ; z < minQuartZ + 4; z++)
                for (int y = minQuartY; y <= maxQuartY; y++)
                    filled.put(cellKey(x, y, z), resolver.getNoiseBiome(x, y, z, sampler));
        biomes.putAll(filled);
    }

    public net.minecraft.world.level.levelgen.structure.StructureStart getStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure, net.minecraft.world.level.levelgen.structure.StructureStart start) {
        starts.put(structure, start);
    }

    public Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> getAllStarts() {
        return java.util.Collections.unmodifiableMap(starts);
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    private static long cellKey(int quartX, int quartY, int quartZ) {
        return BlockPos.asLong(quartX, quartY, quartZ);
    }
}
