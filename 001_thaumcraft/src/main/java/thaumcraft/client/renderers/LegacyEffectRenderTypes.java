/*
 * Hands out translucent, unculled, colour-only-writing entity RenderTypes for quads, one per
 * combination of texture, blend, depth and lighting. textured() creates each combination on first
 * request through computeIfAbsent and returns the cached instance afterwards. The three enums are
 * the switches the factory reads.
 */
package thaumcraft.client.renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class LegacyEffectRenderTypes {
    /**
     * Keys are records, so equal texture and flags map to the same cached RenderType.
     */
    private static final Map<Key, RenderType> TYPES = new HashMap<>();

    private LegacyEffectRenderTypes() {
    }

    public static RenderType textured(ResourceLocation texture, Blend blend, Depth depth, Lighting lighting) {
        Key key = new Key(texture, blend, depth, lighting);
        return TYPES.computeIfAbsent(key, LegacyEffectRenderTypes::create);
    }

    private static RenderType create(Key key) {
        // The name is only a label built from the key's hash, as unsigned hex.
        String name = "thaumcraft_legacy_effect_" + Integer.toUnsignedString(key.hashCode(), 16);
        return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(key.lighting == Lighting.EMISSIVE ? RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER : RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(key.texture, false, false))
                        .setTransparencyState(key.blend == Blend.ADDITIVE ? RenderStateShard.ADDITIVE_TRANSPARENCY : RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setDepthTestState(key.depth == Depth.SEE_THROUGH ? RenderStateShard.NO_DEPTH_TEST : RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false));
    }

    /**
     * ADDITIVE picks additive transparency, and ALPHA picks normal translucent blending.
     */
    public enum Blend {
        ALPHA,
        ADDITIVE
    }

    /**
     * SEE_THROUGH turns off depth testing, so quads draw over geometry in front of them. TESTED
     * uses less-or-equal depth testing.
     */
    public enum Depth {
        TESTED,
        SEE_THROUGH
    }

    /**
     * EMISSIVE selects the emissive translucent entity shader, and LIGHTMAPPED the regular one.
     * Both keep the lightmap state.
     */
    public enum Lighting {
        LIGHTMAPPED,
        EMISSIVE
    }

    private record Key(ResourceLocation texture, Blend blend, Depth depth, Lighting lighting) {
    }
}
