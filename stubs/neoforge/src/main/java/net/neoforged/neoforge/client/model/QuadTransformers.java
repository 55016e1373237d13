// Stand-in for NeoForge's QuadTransformers: ready-made quad transformers.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

public final class QuadTransformers {
    private QuadTransformers() {}

    /** A copy of the quad that gives off the given light level (0-15). */
    public static IQuadTransformer settingEmissivity(int emissivity) {
        if (emissivity < 0 || emissivity > 15) {
            throw new IllegalArgumentException("Emissivity must be between 0 and 15.");
        }
        return quad -> new BakedQuad(quad.getVertices().clone(), quad.getTintIndex(), quad.getDirection(), quad.getSprite(),
                quad.isShade(), emissivity);
    }
}
