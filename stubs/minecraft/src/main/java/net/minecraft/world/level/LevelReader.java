// Stand-in for Minecraft's LevelReader: block reads plus a few level-wide queries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Treats every position within build height as loaded, never asking hasChunk; the game checks
     * the chunk column.
     */
    default boolean hasChunkAt(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    net.minecraft.world.level.chunk.ChunkAccess getChunk(int chunkX, int chunkZ);

    default net.minecraft.world.level.chunk.ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    boolean hasChunk(int chunkX, int chunkZ);

    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos);

    net.minecraft.core.RegistryAccess registryAccess();

    int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);

    int getBrightness(LightLayer layer, BlockPos pos);

    int getSeaLevel();
}
