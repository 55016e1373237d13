// Stand-in for Minecraft's BlockAndTintGetter: a block view that can also say the biome tint and the light at a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    int getBlockTint(BlockPos pos, ColorResolver resolver);

    int getBrightness(LightLayer layer, BlockPos pos);
}
