/*
 * Draws a dropped item's stack directly through the item renderer instead of the usual item-entity
 * drawing. The stack is drawn inside its own pushed pose that is raised, bobbed and turned, at
 * full brightness. The pose is popped before the base renderer runs. getTextureLocation returns
 * the block atlas to satisfy EntityRenderer; the item renderer picks its own textures.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws special and permanent item entities (dropped items that float and never despawn) as a
 * single item that hovers, bobs and turns slowly at full brightness, so they stand out from
 * ordinary drops.
 */
public final class SpecialItemRenderer extends EntityRenderer<ItemEntity> {
    public SpecialItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A radius of zero means the hovering item casts no shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(ItemEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        ItemStack stack = entity.getItem();
        // An empty stack draws nothing at all; the early return also skips super.render and
        // whatever it adds.
        if (stack.isEmpty()) {
            return;
        }
        // Adding partialTick to the whole tick count keeps the bob and spin smooth between ticks.
        float ticks = entity.tickCount + partialTick;
        poseStack.pushPose();
        // The item floats 0.15 to 0.35 blocks above the entity position. One bob takes 20π, about
        // 63 ticks.
        poseStack.translate(0.0F, 0.25F + Mth.sin(ticks / 10.0F) * 0.1F, 0.0F);
        // The spin is ticks/20 radians, a full turn in about 126 ticks.
        poseStack.mulPose(com.mojang.math.Axis.YP.rotation(ticks / 20.0F));
        // FULL_BRIGHT is passed in place of packedLight, so the item is lit the same in darkness.
        // The entity id is used as the seed, so an item model with random variants keeps the same
        // look for this entity.
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
        // The pose is popped before super.render, so the base renderer draws in the caller's pose
        // without the bob and spin.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ItemEntity entity) {
        // The block atlas is what the base renderer gets; the stack itself is textured by the item
        // renderer's own lookup.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
