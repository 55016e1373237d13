/*
 * Draws five machine items (bellows, essentia centrifuge, arcane bore, arcane bore base and flux
 * scrubber) by calling static render methods on their block entity renderers. renderByItem
 * identifies the item and applies ItemRenderTuning, then a placement transform. Bellows and
 * centrifuge are centred and posed by LegacyBlockItemTransforms, while the other three use
 * applyTransform with a GUI scale for each item. The animated machines take their time from the
 * local player's tick count, or 0 when there is no player.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.renderers.blockentity.ArcaneBoreBaseBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneBoreBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.BellowsBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaCentrifugeBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.FluxScrubberBlockEntityRenderer;
import thaumcraft.common.registry.TCItems;

public final class LegacyMachineItemRenderer extends BlockEntityWithoutLevelRenderer {
    public LegacyMachineItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        boolean bellows = stack.is(TCItems.BELLOWS.get());
        boolean centrifuge = stack.is(TCItems.ESSENTIA_CENTRIFUGE.get());
        boolean bore = stack.is(TCItems.ARCANE_BORE.get());
        boolean boreBase = stack.is(TCItems.ARCANE_BORE_BASE.get());
        boolean scrubber = stack.is(TCItems.FLUX_SCRUBBER.get());
        // Other items draw nothing and leave the pose stack untouched.
        if (!bellows && !centrifuge && !bore && !boreBase && !scrubber) {
            return;
        }
        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        if (bellows || centrifuge) {
            poseStack.translate(0.5F, 0.5F, 0.5F);
            LegacyBlockItemTransforms.apply(displayContext, poseStack);
        } else {
            // GUI scale for each item: bore 0.58, flux scrubber 0.78, bore base 0.86.
            applyTransform(displayContext, poseStack, bore ? 0.58F : scrubber ? 0.78F : 0.86F);
        }
        if (bellows) {
            float ticks = Minecraft.getInstance().player == null
                ? 0.0F
                : Minecraft.getInstance().player.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // Inflation swings between 0.4 and 1.0 with sin(ticks / 8), one full cycle about every
            // 50 ticks.
            float inflation = 0.7F + (float) Math.sin(ticks / 8.0F) * 0.3F;
            BellowsBlockEntityRenderer.renderCentered(
                poseStack, buffer, packedLight, Direction.SOUTH, inflation);
        } else if (centrifuge) {
            // The centrifuge is drawn with a constant 0.0 as its last argument instead of a tick
            // value.
            EssentiaCentrifugeBlockEntityRenderer.renderCentered(
                poseStack, buffer, packedLight, 0.0F);
        } else if (bore) {
            float ticks = Minecraft.getInstance().player == null
                ? 0.0F
                : Minecraft.getInstance().player.tickCount + Minecraft.getInstance().getTimer()
                    .getGameTimeDeltaPartialTick(true);
            // The bore gets the whole tick count and the fraction separately: 123.4 ticks passes
            // 123 and about 0.4.
            ArcaneBoreBlockEntityRenderer.renderInventory(
                poseStack, buffer, packedLight, (long) ticks, ticks - (long) ticks);
        } else if (boreBase) {
            ArcaneBoreBaseBlockEntityRenderer.renderInventory(
                poseStack, buffer, packedLight);
        } else if (scrubber) {
            float ticks = Minecraft.getInstance().player == null
                ? 0.0F
                : Minecraft.getInstance().player.tickCount + Minecraft.getInstance().getTimer()
                    .getGameTimeDeltaPartialTick(true);
            // The scrubber value swings between 0 and 0.15, using the same ticks / 8 sine as the
            // bellows.
            FluxScrubberBlockEntityRenderer.renderCentered(
                poseStack, buffer, packedLight, Direction.DOWN,
                (float) Math.sin(ticks / 8.0F) * 0.075F + 0.075F);
        }
        poseStack.popPose();
    }

    /**
     * Centres the model, then poses it by display context. GUI turns it 30 and 225 degrees and
     * applies the caller's scale. Ground lowers it and shrinks it to 0.52, and fixed turns it 180
     * degrees. First person turns it 45 degrees, with the sign set by hand. Every other context
     * tilts it 75 degrees and shrinks it to 0.55.
     */
    private static void applyTransform(ItemDisplayContext context, PoseStack poseStack, float guiScale) {
        poseStack.translate(0.5F, 0.5F, 0.5F);
        if (context == ItemDisplayContext.GUI) {
            poseStack.mulPose(Axis.XP.rotationDegrees(30.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(225.0F));
            poseStack.scale(guiScale, guiScale, guiScale);
        } else if (context == ItemDisplayContext.GROUND) {
            poseStack.translate(0.0F, -0.2F, 0.0F);
            poseStack.scale(0.52F, 0.52F, 0.52F);
        } else if (context == ItemDisplayContext.FIXED) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            poseStack.scale(0.82F, 0.82F, 0.82F);
        } else if (context.firstPerson()) {
            poseStack.translate(0.0F, 0.02F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 45.0F : -45.0F));
            poseStack.scale(0.7F, 0.7F, 0.7F);
        } else {
            poseStack.translate(0.0F, 0.05F, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(75.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? 45.0F : -45.0F));
            poseStack.scale(0.55F, 0.55F, 0.55F);
        }
    }
}
