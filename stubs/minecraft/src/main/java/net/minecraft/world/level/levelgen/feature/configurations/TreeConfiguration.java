// Stand-in for Minecraft's TreeConfiguration: a tree's trunk and foliage states and its trunk height range.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class TreeConfiguration implements FeatureConfiguration {
    public final BlockStateProvider trunkProvider;
    public final BlockStateProvider foliageProvider;
    /**
     * Minecraft's TreeConfiguration has no such height fields; its trunk placer decides the trunk
     * height.
     */
    public final int baseHeight;
    public final int heightRandom;
    public final int foliageRadius;

    public TreeConfiguration(BlockStateProvider trunkProvider, BlockStateProvider foliageProvider, int baseHeight,
            int heightRandom, int foliageRadius) {
        this.trunkProvider = trunkProvider;
        this.foliageProvider = foliageProvider;
        this.baseHeight = baseHeight;
        this.heightRandom = heightRandom;
        this.foliageRadius = foliageRadius;
    }
}
