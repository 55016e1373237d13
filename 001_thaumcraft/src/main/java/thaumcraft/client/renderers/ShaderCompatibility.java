/*
 * Reports whether an Iris or Oculus shader pack is active and supplies small render-type helpers
 * for shader-aware drawing. The shader check is resolved lazily: the first call looks up the Iris
 * API by reflection and keeps a query that later calls reuse, and when no API class is found the
 * answer is false. flush lets callers end a batch before switching render types.
 */
package thaumcraft.client.renderers;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Compatibility helpers for rendering with or without a shader pack.
 *
 * <p>Iris/Oculus are queried by reflection so no shader-pack frontend becomes a hard compile or
 * runtime dependency.</p>
 */
public final class ShaderCompatibility {
    /**
     * Written under the class lock and read without it; volatile lets the double-checked lookup
     * publish a fully built supplier. A null result leaves the field null, so when no API is
     * present the reflective search runs again on each call.
     */
    private static volatile BooleanSupplier irisShaderQuery;

    private ShaderCompatibility() {
    }

    public static boolean isShaderPackInUse() {
        BooleanSupplier query = irisShaderQuery;
        if (query == null) {
            synchronized (ShaderCompatibility.class) {
                query = irisShaderQuery;
                if (query == null) {
                    query = createIrisShaderQuery();
                    irisShaderQuery = query;
                }
            }
        }
        return query != null && query.getAsBoolean();
    }

    /**
     * Translucent, depth-tested, lightmapped render type for the given texture.
     */
    public static RenderType translucentLightmappedColorOnly(ResourceLocation texture) {
        return LegacyEffectRenderTypes.textured(
            texture,
            LegacyEffectRenderTypes.Blend.ALPHA,
            LegacyEffectRenderTypes.Depth.TESTED,
            LegacyEffectRenderTypes.Lighting.LIGHTMAPPED
        );
    }

    /** Ends the batch of the given render type when the source is a buffer source. */
    public static void flush(MultiBufferSource buffer, RenderType previous) {
        // Only an immediate buffer source can end a batch; other MultiBufferSource implementations
        // are left unchanged.
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            source.endBatch(previous);
        }
    }

    private static BooleanSupplier createIrisShaderQuery() {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader ownLoader = ShaderCompatibility.class.getClassLoader();
        // The thread context loader is tried before this class's own loader, and each loader is
        // tried with both API class names in order; the first class exposing both methods wins.
        for (ClassLoader loader : new ClassLoader[]{contextLoader, ownLoader}) {
            if (loader == null) {
                continue;
            }
            for (String className : new String[]{"net.irisshaders.iris.api.v0.IrisApi", "net.coderbot.iris.api.v0.IrisApi"}) {
                try {
                    // Passing false loads the class without running its static initializers.
                    Class<?> api = Class.forName(className, false, loader);
                    Method getInstance = api.getMethod("getInstance");
                    Method inUse = api.getMethod("isShaderPackInUse");
                    // A reflection failure during a query, or a null API instance, is reported as
                    // no shader pack instead of being thrown.
                    return () -> {
                        try {
                            Object instance = getInstance.invoke(null);
                            return instance != null && Boolean.TRUE.equals(inUse.invoke(instance));
                        } catch (ReflectiveOperationException | LinkageError ignored) {
                            return false;
                        }
                    };
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // Try the next API class name.
                }
            }
        }
        return null;
    }
}
