// Stand-in for NeoForge's FluidSpriteCache: fluid textures looked up in the block atlas.
package net.neoforged.neoforge.client.textures;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public final class FluidSpriteCache {
    private FluidSpriteCache() {}

    public static TextureAtlasSprite getSprite(ResourceLocation texture) {
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(texture);
    }
}
