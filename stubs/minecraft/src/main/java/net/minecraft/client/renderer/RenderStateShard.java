// Stand-in for Minecraft's RenderStateShard: named pieces of GL state a RenderType is built from; setting them does nothing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /**
     * Every transparency mode here uses no-op runnables; in Minecraft each enables blending and
     * sets its blend function on setup, then restores the default on clear.
     */
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
    public static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> { }, () -> { });
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", () -> { }, () -> { });
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(GameRenderer::getPositionColorShader);
    /**
     * These suppliers build a fresh ShaderInstance on each call, where Minecraft hands back the
     * shader GameRenderer loaded.
     */
    public static final ShaderStateShard RENDERTYPE_ENTITY_SOLID_SHADER = new ShaderStateShard(() -> new ShaderInstance("rendertype_entity_solid"));
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard(() -> new ShaderInstance("rendertype_entity_translucent"));
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard(() -> new ShaderInstance("rendertype_entity_translucent_emissive"));
    public static final ShaderStateShard RENDERTYPE_END_PORTAL_SHADER = new ShaderStateShard(() -> new ShaderInstance("rendertype_end_portal"));
    public static final CullStateShard CULL = new CullStateShard(true);
    public static final CullStateShard NO_CULL = new CullStateShard(false);
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    public static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    public static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
            this.shader = shader;
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are dropped and nothing is bound, unlike Minecraft, which binds the
         * texture with those settings on setup.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(() -> { }, () -> { });
            this.texture = texture;
        }
    }

    public static class MultiTextureStateShard extends EmptyTextureStateShard {
        private final List<ResourceLocation> textures;

        MultiTextureStateShard(List<ResourceLocation> textures) {
            super(() -> { }, () -> { });
            this.textures = List.copyOf(textures);
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<ResourceLocation> textures = new ArrayList<>();

            public Builder add(ResourceLocation texture, boolean blur, boolean mipmap) {
                textures.add(texture);
                return this;
            }

            public MultiTextureStateShard build() {
                return new MultiTextureStateShard(textures);
            }
        }
    }

    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { }, () -> { }, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", () -> { }, () -> { }, overlay);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * Both arguments are ignored, so every depth test does nothing; Minecraft sets the GL
         * depth function on setup.
         */
        public DepthTestStateShard(String function, int depthFunction) {
            super("depth_test", () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are ignored; Minecraft turns colour or depth writes off on setup and back on
         * on clear.
         */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
        }
    }
}
