// Stand-in for NeoForge's RenderTypeHelper: the entity render type to draw a moving block of a chunk render type with.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;

public final class RenderTypeHelper {
    private RenderTypeHelper() {}

    public static RenderType getMovingBlockRenderType(RenderType chunkRenderType) {
        if (chunkRenderType == RenderType.translucent()) {
            return RenderType.translucentMovingBlock();
        }
        return chunkRenderType == RenderType.solid() ? RenderType.entitySolid(TextureAtlas.LOCATION_BLOCKS)
                : RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
    }
}
