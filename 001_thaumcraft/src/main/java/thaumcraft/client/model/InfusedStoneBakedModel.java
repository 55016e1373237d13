/*
 * Wraps another baked model and passes its quads through unchanged, except those drawn with the
 * thaumcraft:block/infusedore sprite, which get emissivity set. Both getQuads overloads fetch from
 * the wrapped model with the same arguments and send the list through applyLegacyVeinLight. This
 * way the plain and ModelData-aware render paths give the same result.
 */
package thaumcraft.client.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public final class InfusedStoneBakedModel extends BakedModelWrapper<BakedModel> {
    private static final ResourceLocation VEIN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "thaumcraft",
            "block/infusedore"
    );

    public InfusedStoneBakedModel(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return applyLegacyVeinLight(this.originalModel.getQuads(state, side, random));
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                                    ModelData modelData, @Nullable RenderType renderType) {
        return applyLegacyVeinLight(this.originalModel.getQuads(state, side, random, modelData, renderType));
    }

    // Makes quads using the vein texture emissive so the ore veins glow.
    private static List<BakedQuad> applyLegacyVeinLight(List<BakedQuad> quads) {
        // Runs on every getQuads call without caching, and matches the sprite by exact resource
        // location. The stream's toList() returns a new unmodifiable list, leaving the wrapped
        // model's list untouched.
        return quads.stream()
                .map(quad -> VEIN_TEXTURE.equals(quad.getSprite().contents().name())
                        ? QuadTransformers.settingEmissivity(4).process(quad)
                        : quad)
                .toList();
    }
}
