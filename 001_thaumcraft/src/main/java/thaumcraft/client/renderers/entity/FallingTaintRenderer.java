/*
 * Draws a falling taint entity as the baked model of the block state it carries, in the way a
 * falling block is drawn. Non-model shapes are skipped, and so is the case where the world already
 * holds that same state at the entity's position. Otherwise every render type of the model is
 * tessellated into its moving-block buffer.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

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

import thaumcraft.common.entities.FallingTaintEntity;

public final class FallingTaintRenderer extends EntityRenderer<FallingTaintEntity> {
    /**
     * Obtained once from the renderer context and reused each frame.
     */
    private final BlockRenderDispatcher dispatcher;

    public FallingTaintRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.5F;
        dispatcher = context.getBlockRenderDispatcher();
    }
    @Override public void render(FallingTaintEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        BlockState state = entity.getBlockState();
        // Avoids drawing a second copy over an identical block already present at the entity's
        // block position.
        if (state.getRenderShape() != RenderShape.MODEL || state == entity.level().getBlockState(entity.blockPosition())) { return; }
        poseStack.pushPose();
        // The position at the top of the bounding box is what tesselateBlock uses for its world
        // lookups.
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getBoundingBox().maxY, entity.getZ());
        // Shifts the unit block model so it is centred on the entity's x and z.
        poseStack.translate(-0.5, 0.0, -0.5);
        BakedModel model = dispatcher.getBlockModel(state);
        // The render types are chosen with a random seeded from the start position, and that same
        // seed goes to tesselateBlock, so the chosen model variant stays stable from frame to
        // frame.
        for (RenderType type : model.getRenderTypes(state, RandomSource.create(state.getSeed(entity.getStartPos())), ModelData.EMPTY)) {
            // Passing false for side checking draws every face regardless of neighbouring blocks.
            dispatcher.getModelRenderer().tesselateBlock(entity.level(), model, state, pos, poseStack, buffer.getBuffer(RenderTypeHelper.getMovingBlockRenderType(type)), false, RandomSource.create(), state.getSeed(entity.getStartPos()), OverlayTexture.NO_OVERLAY, ModelData.EMPTY, type);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }
    /**
     * The block atlas, matching the baked block model drawn above.
     */
    @Override public ResourceLocation getTextureLocation(FallingTaintEntity entity) { return TextureAtlas.LOCATION_BLOCKS; }
}
