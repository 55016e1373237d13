// Stand-in for Minecraft's BiomeColors: grass, foliage and water tints by biome. No colour maps are loaded, so grass and
// foliage give the game's default colours and water its default blue.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;

public final class BiomeColors {
    public static final ColorResolver GRASS_COLOR_RESOLVER = (biome, x, z) -> 0xFF91BD59;
    public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (biome, x, z) -> net.minecraft.world.level.FoliageColor.getDefaultColor();
    public static final ColorResolver WATER_COLOR_RESOLVER = (biome, x, z) -> 0xFF3F76E4;

    private BiomeColors() {}

    public static int getAverageGrassColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, GRASS_COLOR_RESOLVER);
    }

    public static int getAverageFoliageColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, FOLIAGE_COLOR_RESOLVER);
    }

    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockTint(pos, WATER_COLOR_RESOLVER);
    }
}
