package thaumcraft.client.particles;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * The two layers the legacy particles draw in: the particle atlas blended by alpha, or added onto
 * what is behind it. Both leave depth writes off so overlapping quads do not cut each other.
 */
public final class LegacyParticleRenderTypes {
    public static final ParticleRenderType TRANSLUCENT = new LegacyLayer(Blend.ALPHA);
    public static final ParticleRenderType ADDITIVE = new LegacyLayer(Blend.ADDITIVE);

    /** Drawing order of the legacy layers: alpha-blended first, additive on top. */
    private static final List<ParticleRenderType> ORDER = List.of(TRANSLUCENT, ADDITIVE);

    private LegacyParticleRenderTypes() {
    }

    /**
     * Position of a legacy layer in the drawing order, or -1 for any other type, so the particle
     * order mixin can tell the two apart.
     */
    public static int legacyLayerOrder(ParticleRenderType type) {
        return ORDER.indexOf(type);
    }

    private enum Blend {
        ALPHA,
        ADDITIVE
    }

    private record LegacyLayer(Blend blend) implements ParticleRenderType {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    blend == Blend.ADDITIVE ? GlStateManager.DestFactor.ONE : GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "thaumcraft:legacy_particles_" + blend.name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
