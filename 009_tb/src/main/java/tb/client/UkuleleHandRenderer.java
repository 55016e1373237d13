/*
 * Replaces the first-person hand view while the local player holds a ukulele item in the main
 * hand. It draws the instrument and, unless the player is invisible, two copies of the right arm
 * posed as if playing it. The handler cancels the vanilla hand render for both hands but draws
 * only on the main-hand event, so the off hand is hidden rather than drawn. While the item is in
 * use, sine offsets driven by the tick counter and the wall clock animate the arms. Every
 * transform is pushed and popped, so the event's pose stack is returned unchanged.
 */
package tb.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

import tb.common.item.UkuleleItem;

@EventBusSubscriber(modid = "thaumicbases", value = Dist.CLIENT)
public final class UkuleleHandRenderer {
    private UkuleleHandRenderer() {}

    @SubscribeEvent
    public static void renderFirstPerson(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // A missing player or any third-person camera leaves vanilla hand rendering alone.
        if (player == null || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        if (!(player.getMainHandItem().getItem() instanceof UkuleleItem)) {
            return;
        }
        // Cancelling happens before the hand check, so the off-hand event is also suppressed once
        // a ukulele is in the main hand.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The transforms compose: the first translate moves 0.4 units, and the second runs under a
        // net scale of 0.72, giving (1.44, 2.16, 1.44) in event space.
        pose.scale(0.4F, 0.4F, 0.4F);
        pose.translate(1.0D, 0.0D, 1.0D);
        pose.scale(1.8F, 1.8F, 1.8F);
        pose.translate(2.0D, 3.0D, 2.0D);
        pose.mulPose(Axis.YP.rotationDegrees(210.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(10.0F));
        // An invisible player still sees the instrument, just without arms.
        if (!player.isInvisible()) {
            renderSourceHands(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        }
        // The item is drawn with the pose that was set up for the arms before they branched off.
        // With the NONE display context, placement comes from that pose.
        minecraft.getItemRenderer().renderStatic(
            player.getMainHandItem(),
            ItemDisplayContext.NONE,
            event.getPackedLight(),
            OverlayTexture.NO_OVERLAY,
            pose,
            event.getMultiBufferSource(),
            player.level(),
            player.getId()
        );
        pose.popPose();
    }

    /**
     * Draws the player's right arm twice, first as the strumming hand and then stretched threefold
     * on Y along the neck. If the dispatcher's renderer for the player is not a PlayerRenderer, it
     * draws nothing.
     */
    private static void renderSourceHands(PoseStack pose, MultiBufferSource buffers, int packedLight, LocalPlayer player) {
        EntityRenderer<? super LocalPlayer> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (!(renderer instanceof PlayerRenderer playerRenderer)) {
            return;
        }

        pose.pushPose();
        pose.translate(0.0D, 1.0D, 2.0D);
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.mulPose(Axis.ZN.rotationDegrees(90.0F));
        pose.translate(0.0D, -1.3D, 0.0D);
        pose.mulPose(Axis.XP.rotationDegrees(20.0F));
        pose.mulPose(Axis.ZN.rotationDegrees(20.0F));
        pose.scale(1.5F, 1.5F, 1.5F);
        if (player.isUsingItem()) {
            // The three waves repeat every 30, 20 and 10 ticks. For example, tickCount 45 gives 45
            // % 30 = 15, which is 180 degrees and a sway of sin = 0. Their amplitudes are 1/6,
            // 1/10 and 1/20 units.
            double sway = Math.toRadians(player.tickCount % 30 * 12.0D);
            double bob = Math.toRadians(player.tickCount % 20 * 18.0D);
            double sneak = Math.toRadians(player.tickCount % 10 * 36.0D);
            pose.translate(0.3D + Math.sin(sway) / 6.0D, Math.sin(bob) / 10.0D, Math.sin(sneak) / 20.0D);
        }
        playerRenderer.renderRightHand(pose, buffers, packedLight, player);
        pose.popPose();

        pose.pushPose();
        pose.translate(-0.5D, 0.8D, -1.0D);
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.mulPose(Axis.ZN.rotationDegrees(90.0F));
        pose.translate(0.0D, -1.3D, 0.0D);
        pose.mulPose(Axis.XP.rotationDegrees(20.0F));
        pose.mulPose(Axis.ZN.rotationDegrees(50.0F));
        pose.scale(1.5F, 3.0F, 1.5F);
        if (player.isUsingItem()) {
            // This bob follows the wall clock rather than ticks: one step per 40 ms over 20 steps,
            // so one cycle lasts 800 ms.
            double bob = Math.toRadians(System.currentTimeMillis() / 40L % 20L * 18.0D);
            double sneak = Math.toRadians(player.tickCount % 10 * 36.0D);
            // The sines are negated so this hand moves against the other, and the fixed -0.03 Z
            // offset carries only a 1/100-unit wobble.
            pose.translate(Math.sin(-bob) / 6.0D, 0.0D, -0.03D + Math.sin(-sneak) / 100.0D);
        }
        playerRenderer.renderRightHand(pose, buffers, packedLight, player);
        pose.popPose();
    }
}
