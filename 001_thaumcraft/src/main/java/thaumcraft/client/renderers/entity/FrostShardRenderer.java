/*
 * Draws a frost shard from a standalone baked model, oriented by interpolated yaw and pitch. Its
 * size is scaled from its damage plus a jitter fixed for each shard. Every render pass and render
 * type of the model is pushed through the item renderer with an empty stack.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.entities.FrostShardEntity;

public final class FrostShardRenderer extends EntityRenderer<FrostShardEntity> {
    /**
     * Looked up from the model manager on every frame rather than cached.
     */
    public static final ModelResourceLocation MODEL = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("thaumcraft", "entity/frost_shard"));
    /**
     * Only returned from getTextureLocation; the drawing uses the baked model's own textures.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/blocks/frostshard.png");

    public FrostShardRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.0F;
    }

    @Override
    public void render(FrostShardEntity shard, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        BakedModel model = minecraft.getModelManager().getModel(MODEL);
        // A new Random seeded with the entity id gives the same jitter on every frame, so a shard
        // does not flicker in size.
        Random random = new Random(shard.getId());
        // Each axis gets damage × 0.1 plus up to 0.1, so damage 5 scales each axis between 0.5 and
        // 0.6, and damage 0 gives at most 0.1.
        float base = shard.getDamage() * 0.1F;

        poseStack.pushPose();
        // Yaw about Y is applied before pitch about Z, both interpolated from the previous tick.
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTicks, shard.yRotO, shard.getYRot())));
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTicks, shard.xRotO, shard.getXRot())));
        poseStack.scale(base + random.nextFloat() * 0.1F, base + random.nextFloat() * 0.1F, base + random.nextFloat() * 0.1F);

        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        // Uses the empty stack with the model's own passes and types, so no item data affects the
        // geometry.
        for (BakedModel pass : model.getRenderPasses(ItemStack.EMPTY, false)) {
            for (RenderType type : pass.getRenderTypes(ItemStack.EMPTY, false)) {
                VertexConsumer consumer = buffers.getBuffer(type);
                itemRenderer.renderModelLists(pass, ItemStack.EMPTY, packedLight, OverlayTexture.NO_OVERLAY, poseStack, consumer);
            }
        }
        poseStack.popPose();
        // Called after popPose so the shard's rotation and scale do not apply to the name tag.
        super.render(shard, yaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(FrostShardEntity entity) {
        return TEXTURE;
    }
}
