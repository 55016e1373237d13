// Stand-in for Minecraft's LevelRenderer: draws the level (nothing is drawn); its light lookup packs block and sky light.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    /** The packed light at the position: its block light and sky light, as stored by the level. */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
