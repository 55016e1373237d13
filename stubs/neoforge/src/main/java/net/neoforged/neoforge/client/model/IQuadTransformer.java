// Stand-in for NeoForge's IQuadTransformer: turns a baked quad into another.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    BakedQuad process(BakedQuad quad);
}
