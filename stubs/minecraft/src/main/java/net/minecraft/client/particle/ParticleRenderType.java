// Stand-in for Minecraft's ParticleRenderType: the drawing layer particles are grouped into; nothing is drawn.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /**
     * These layers only open a quad buffer; Minecraft's also bind their atlas and set blend and
     * depth state.
     */
    ParticleRenderType TERRAIN_SHEET = ParticleRenderType::quads;
    ParticleRenderType PARTICLE_SHEET_OPAQUE = ParticleRenderType::quads;
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = ParticleRenderType::quads;
    ParticleRenderType PARTICLE_SHEET_LIT = ParticleRenderType::quads;
    ParticleRenderType CUSTOM = (tesselator, textures) -> null;
    ParticleRenderType NO_RENDER = (tesselator, textures) -> null;

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    default boolean isTranslucent() {
        return true;
    }

    private static BufferBuilder quads(Tesselator tesselator, TextureManager textureManager) {
        return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
    }
}
