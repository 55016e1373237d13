/*
 * Draws a golem with its mob model and then, if it carries anything, one load held out in front of
 * its body. The superclass draws the body first, and render then works on the same pose stack.
 * Only one load is drawn: an item stack comes first, then fluid, then essentia. The texture is
 * chosen from the golem's type name.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.entities.golem.GolemRenderState;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * Draws a golem with LegacyGolemModel in its material's texture, and the load it carries held
 * out in front: an item stack, a bucket of fluid, or a jar of essentia (LegacyGolemCarriedModel).
 * Other parts add layers to it (garlebex's backpack).
 */
public final class ThaumcraftGolemRenderer extends MobRenderer<ThaumcraftGolemEntity, LegacyGolemModel> {
    /**
     * One carried-load model, built with the renderer and reused for every golem it draws, for
     * both the bucket and the essentia jar.
     */
    private final LegacyGolemCarriedModel carriedModel = new LegacyGolemCarriedModel();

    public ThaumcraftGolemRenderer(EntityRendererProvider.Context context) {
        // The 0.3F is the MobRenderer shadow radius.
        super(context, new LegacyGolemModel(), 0.3F);
    }

    @Override
    public void render(ThaumcraftGolemEntity golem, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        super.render(golem, entityYaw, partialTick, poseStack, buffer, packedLight);
        ItemStack carried = golem.carried();
        FluidStack fluid = golem.fluidCarried();
        Aspect essentia = golem.essentiaCarried();
        // Essentia counts as carried only when there is an aspect and its amount is above zero, so
        // an aspect left over with an amount of 0 draws nothing.
        if (carried.isEmpty() && fluid.isEmpty() && (essentia == null || golem.essentiaAmount() <= 0)) {
            return;
        }
        // The push is matched by the pop after the load, so the load's rotation and offsets do not
        // reach later drawing.
        poseStack.pushPose();
        // The body yaw is blended between last tick and this one by partialTick, so the load turns
        // smoothly with the body between ticks; it is negated to match the direction the body
        // turns.
        poseStack.mulPose(Axis.YP.rotationDegrees(-GolemRenderState.interpolatedBodyYaw(golem.yBodyRotO, golem.yBodyRot, partialTick)));
        poseStack.translate(0.0F, 0.55F, -0.45F);
        // Item, fluid and essentia are tried in that order, so a golem reporting more than one
        // load shows only the first.
        if (!carried.isEmpty()) {
            poseStack.scale(0.5F, 0.5F, 0.5F);
            Minecraft.getInstance().getItemRenderer().renderStatic(golem, carried, ItemDisplayContext.FIXED, false, poseStack, buffer,
                    golem.level(), packedLight, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, golem.getId());
        } else if (!fluid.isEmpty()) {
            // The bucket is drawn against the golem's fluid limit, so its fill can show how full
            // the load is.
            carriedModel.renderBucket(fluid, golem.fluidCarryLimit(), poseStack, buffer, packedLight);
        } else {
            // The jar is pushed further forward than the shared 0.55 up and 0.45 forward offset.
            poseStack.translate(0.0F, 0.0F, GolemRenderState.ESSENTIA_JAR_FORWARD_OFFSET);
            // Golems that carry more hold a bigger jar.
            float jarScale = GolemRenderState.essentiaJarScale(golem.carryLimit());
            poseStack.scale(jarScale, jarScale, jarScale);
            carriedModel.renderEssentiaJar(essentia, golem.essentiaAmount(), golem.carryLimit(), poseStack, buffer, packedLight);
        }
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(ThaumcraftGolemEntity golem) {
        // Locale.ROOT keeps the lowercased type name, and so the texture path, the same whatever
        // the user's default locale.
        return ResourceLocation.fromNamespaceAndPath("thaumcraft",
                "textures/models/golem_" + golem.getGolemType().name().toLowerCase(Locale.ROOT) + ".png");
    }
}
