/*
 * Draws a meteorite entity as the baked model of the block state it carries, scaled up and
 * tessellated once for each render layer the model reports. Each layer goes through its
 * moving-block render type. The random seed comes from the entity's start position, so model
 * variants stay stable across frames. Textures come from the block atlas.
 */
package thaumcraft.celestial.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

import thaumcraft.celestial.common.entity.MeteoriteEntity;

/**
 * Renders the meteorite as the baked model of its block, drawn once per render
 * layer of that model.
 */
public final class MeteoriteRenderer extends EntityRenderer<MeteoriteEntity> {
    private final BlockRenderDispatcher dispatcher;

    public MeteoriteRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.dispatcher = context.getBlockRenderDispatcher();
        // A shadow radius of 0.8 sizes the ground shadow for the enlarged model.
        this.shadowRadius = 0.8F;
    }

    @Override
    public void render(MeteoriteEntity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource buffers, int packedLight) {
        BlockState state = entity.getBlockState();
        // Block states that are not drawn as a baked model skip the whole render, including the
        // base render call.
        if (state.getRenderShape() != RenderShape.MODEL) return;

        stack.pushPose();
        // Drawn somewhat larger than a single block, centred horizontally on the entity.
        stack.scale(1.35F, 1.35F, 1.35F);
        // The translate runs after the scale, so -0.5 model units moves 0.675 blocks, which is
        // half the enlarged width.
        stack.translate(-0.5, 0.0, -0.5);

        BlockPos pos = entity.blockPosition();
        BakedModel model = dispatcher.getBlockModel(state);
        // Layers are queried with the same seed as tessellation, so the set of layers matches the
        // model variant drawn.
        for (RenderType renderType : model.getRenderTypes(state,
                RandomSource.create(state.getSeed(entity.getStartPos())), ModelData.EMPTY)) {
            // Light is read from the level at the entity's block position. checkSides is false, so
            // every face is drawn.
            dispatcher.getModelRenderer().tesselateBlock(entity.level(), model, state, pos, stack,
                    buffers.getBuffer(RenderTypeHelper.getMovingBlockRenderType(renderType)),
                    false, RandomSource.create(), state.getSeed(entity.getStartPos()),
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, renderType);
        }

        stack.popPose();
        // Full-bright light is passed to the base renderer in place of packedLight.
        super.render(entity, entityYaw, partialTicks, stack, buffers, LightTexture.FULL_BRIGHT);
    }

    /** The block model carries its own textures from the block atlas. */
    @Override
    public ResourceLocation getTextureLocation(MeteoriteEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
