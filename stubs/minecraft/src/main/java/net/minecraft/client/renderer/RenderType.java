// Stand-in for Minecraft's RenderType: a named, cached combination of render state; nothing is drawn with it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private static final RenderType SOLID = shared("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT = shared("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT_MIPPED = shared("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType TRANSLUCENT = shared("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = shared("translucent_moving_block", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType LIGHTNING = shared("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    private static final RenderType LINE_STRIP = shared("line_strip", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINE_STRIP);

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /**
     * Every shared type gets a 256-byte buffer with crumbling and upload sorting off, unlike
     * Minecraft, whose block layers use large buffers and whose translucent layer sorts on upload.
     */
    private static RenderType shared(String name, VertexFormat format, VertexFormat.Mode mode) {
        return new RenderType(name, format, mode, 256, false, false, () -> { }, () -> { });
    }

    /**
     * Every textured type gets crumbling on and sorting off; in Minecraft the translucent and eyes
     * types sort on upload, and eyes does not take crumbling.
     */
    private static RenderType textured(String kind, ResourceLocation texture, VertexFormat format) {
        return CACHE.computeIfAbsent(kind + "[" + texture + "]",
                name -> new RenderType(name, format, VertexFormat.Mode.QUADS, 1536, true, false, () -> { }, () -> { }));
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType cutoutMipped() {
        return CUTOUT_MIPPED;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return textured("item_entity_translucent_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return textured("entity_solid", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType lineStrip() {
        return LINE_STRIP;
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return textured("entity_cutout", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityCutoutNoCullZOffset(ResourceLocation texture) {
        return textured("entity_cutout_no_cull_z_offset", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return textured("entity_translucent_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return textured("entity_translucent_emissive", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) {
        // The outline flag is ignored; Minecraft builds a separate type whose state draws with an
        // outline.
        return entityTranslucentEmissive(texture);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return textured("armor_cutout_no_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return textured("eyes", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    /**
     * The u and v offsets are ignored; Minecraft scrolls the texture by them.
     */
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return new RenderType("energy_swirl[" + texture + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                1536, false, true, () -> { }, () -> { });
    }

    /** Draws the finished batch in this render state (nothing is drawn) and frees it. */
    public void draw(com.mojang.blaze3d.vertex.MeshData mesh) {
        mesh.close();
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // The composite's shards are stored but never set up; Minecraft's runs each shard's
            // setup and clear around drawing.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }
    }

    public static final class CompositeState {
        private final Map<String, RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(Map<String, RenderStateShard> shards, boolean outline) {
            this.shards = Map.copyOf(shards);
            this.outline = outline;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final Map<String, RenderStateShard> shards = new java.util.LinkedHashMap<>();

            public Builder setTextureState(RenderStateShard.EmptyTextureStateShard state) {
                shards.put("texture", state);
                return this;
            }

            public Builder setShaderState(RenderStateShard.ShaderStateShard state) {
                shards.put("shader", state);
                return this;
            }

            public Builder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                shards.put("transparency", state);
                return this;
            }

            public Builder setDepthTestState(RenderStateShard.DepthTestStateShard state) {
                shards.put("depth", state);
                return this;
            }

            public Builder setCullState(RenderStateShard.CullStateShard state) {
                shards.put("cull", state);
                return this;
            }

            public Builder setLightmapState(RenderStateShard.LightmapStateShard state) {
                shards.put("lightmap", state);
                return this;
            }

            public Builder setOverlayState(RenderStateShard.OverlayStateShard state) {
                shards.put("overlay", state);
                return this;
            }

            public Builder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
                shards.put("write_mask", state);
                return this;
            }

            /**
             * Only shards that were set are kept; Minecraft's builder fills each unset slot with a
             * default, such as no transparency, a less-or-equal depth test and culling.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards, outline);
            }
        }
    }
}
