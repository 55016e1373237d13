/*
 * Draws the item held by a recharge pedestal block entity floating and spinning above the block,
 * and draws a wispy vis line from a drain position to the item while the pedestal is draining.
 * Both the float offset and the line's endpoint come from the same tick-based bob value, so the
 * line tracks the item's motion.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import thaumcraft.client.renderers.VisEnergyLineRenderer;
import thaumcraft.common.blockentities.WandRechargePedestalBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;

public final class WandRechargePedestalBlockEntityRenderer
        implements BlockEntityRenderer<WandRechargePedestalBlockEntity> {
    public WandRechargePedestalBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WandRechargePedestalBlockEntity pedestal, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack stack = pedestal.heldStack();
        if (stack.isEmpty()) {
            return;
        }

        // Game time wraps at 32767 before adding the partial tick, which keeps the float small
        // enough to stay precise; with no level the value is just partialTick.
        float ticksExisted = (pedestal.getLevel() == null ? 0L : pedestal.getLevel().getGameTime() % 32767L) + partialTick;
        // Sine of ticks/16 scaled by 0.05 gives a vertical bob of ±0.05 blocks with a period of
        // about 100 ticks.
        float bob = Mth.sin((ticksExisted % 32767.0F) / 16.0F) * 0.05F;
        boolean wand = stack.getItem() instanceof TCFunctionalItems.WandCastingItem;
        poseStack.pushPose();
        // Wands sit 0.1 blocks lower than other items.
        poseStack.translate(0.5, (wand ? 1.05 : 1.15) + bob, 0.5);
        // Turns one degree per tick, a full turn every 360 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticksExisted % 360.0F));
        // Wands render with the NONE context; other items at GROUND size like
        // ordinary dropped items.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack.copyWithCount(1), wand ? ItemDisplayContext.NONE : ItemDisplayContext.GROUND, packedLight,
                OverlayTexture.NO_OVERLAY, poseStack,
                buffer, pedestal.getLevel(), 0);
        poseStack.popPose();

        if (pedestal.isDraining()) {
            // The line's end point moves against the item's bob, with twice its amplitude.
            Vec3 wandNode = new Vec3(0.5, 1.65 - bob * 2.0F, 0.5);
            // The drain position is made relative to this block and centred in its block: a drain
            // 3 east and 2 north gives (3.5, 0.5, -1.5).
            Vec3 source = new Vec3(
                    pedestal.drainPos().getX() - pedestal.getBlockPos().getX() + 0.5,
                    pedestal.drainPos().getY() - pedestal.getBlockPos().getY() + 0.5,
                    pedestal.drainPos().getZ() - pedestal.getBlockPos().getZ() + 0.5);
            // The last argument is min(ticks, 10) / 10, which ramps from 0 to 1 over the first ten
            // ticks and then stays at 1.
            VisEnergyLineRenderer.renderWispyLine(poseStack, buffer, source, wandNode, ticksExisted,
                    pedestal.drainColor(), Math.min(ticksExisted, 10.0F) / 10.0F);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(WandRechargePedestalBlockEntity pedestal) {
        // The wispy line can reach a drain block far from the pedestal, so the renderer is still
        // drawn when the pedestal's own bounds are off screen.
        return true;
    }

    public int getViewDistance() {
        return 64;
    }
}
