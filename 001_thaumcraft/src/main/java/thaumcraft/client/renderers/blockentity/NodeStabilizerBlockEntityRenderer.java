/*
 * Draws the node stabilizer: an OBJ lock part with four pistons that slide out by an amount
 * derived from the block's count, a glowing overlay pass over the same pistons, and a
 * camera-facing bubble above the block while count is positive. renderDevice is public and static
 * and takes a plain count, an advanced flag and a tick time rather than the block entity. When
 * animateGlow is false it lights the glow pass with packed light instead of the pulse. Lock
 * strength 2 counts as advanced and tints both the glow and the bubble red.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.client.renderers.LegacyEffectRenderTypes;
import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.blockentities.NodeStabilizerBlockEntity;
import thaumcraft.common.nodes.NodeDeviceGeometry;

public final class NodeStabilizerBlockEntityRenderer implements BlockEntityRenderer<NodeStabilizerBlockEntity> {
	private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("thaumcraft", "models/block/node_stabilizer.obj");
	private static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/node_stabilizer.png");
	private static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/node_stabilizer_over.png");
	private static final ResourceLocation BUBBLE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/node_bubble.png");
	private static final float BUBBLE_ALPHA_MULTIPLIER = 0.6F;
	private static final RenderType BUBBLE_TRANSLUCENT = LegacyEffectRenderTypes.textured(BUBBLE, LegacyEffectRenderTypes.Blend.ALPHA,
			LegacyEffectRenderTypes.Depth.TESTED, LegacyEffectRenderTypes.Lighting.LIGHTMAPPED);

	public NodeStabilizerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(NodeStabilizerBlockEntity tile, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
			int packedLight, int packedOverlay) {
		float ticks = Minecraft.getInstance().getCameraEntity() == null ? 0.0F
				: (float) Minecraft.getInstance().getCameraEntity().tickCount + partialTick;
		renderDevice(poseStack, buffer, packedLight, tile.count(), tile.lockStrength() == 2, ticks, true);
		if (tile.count() > 0) {
			renderBubble(poseStack, buffer, tile.count(), tile.lockStrength() == 2, ticks);
		}
	}

	public static void renderDevice(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
			float count, boolean advanced, float ticks, boolean animateGlow) {
		poseStack.pushPose();
		// The extension is computed once, so both passes below move their pistons by the same
		// amount and the glow pistons overlap the base pistons exactly.
		float extension = NodeDeviceGeometry.stabilizerExtension(count);
		orientLikeTc4(poseStack);

		VertexConsumer base = buffer.getBuffer(RenderType.entityCutoutNoCull(BASE));
		LegacyObjPartRenderer.render(MODEL, "lock", base, poseStack.last(), packedLight, 0xFF, 0xFF, 0xFF, 0xFF);
		// The base pass draws each piston in its own pushed pose, and the glow pass then repeats
		// the identical transforms with the overlay texture.
		for (int arm = 0; arm < 4; arm++) {
			poseStack.pushPose();
			transformPiston(poseStack, arm, extension);
			LegacyObjPartRenderer.render(MODEL, "piston", base, poseStack.last(), packedLight, 0xFF, 0xFF, 0xFF, 0xFF);
			poseStack.popPose();
		}

		VertexConsumer glow = buffer.getBuffer(RenderType.entityCutoutNoCull(OVERLAY));
		for (int arm = 0; arm < 4; arm++) {
			poseStack.pushPose();
			transformPiston(poseStack, arm, extension);
			// Each arm's pulse is offset by 5 ticks so the arms flicker out of step; advanced
			// devices keep red at full and drop green and blue to 0x33.
			int pistonGlowLight = animateGlow ? glowLight(count / 37.0F, ticks + arm * 5.0F) : packedLight;
			LegacyObjPartRenderer.render(MODEL, "piston", glow, poseStack.last(), pistonGlowLight, 0xFF,
					advanced ? 0x33 : 0xFF, advanced ? 0x33 : 0xFF, 0xFF);
			poseStack.popPose();
		}

		poseStack.popPose();
	}

	private static int glowLight(float progress, float ticks) {
		// The pulse stays within 0.8..1.0, so the light level runs from 50 at count 0 up to 50 +
		// 170 × pulse at count 37, which is at most 220.
		float pulse = Mth.sin(ticks / 3.0F) * 0.1F + 0.9F;
		return LegacyBlockEntityRenderHelper.legacyLight(50 + (int) (170.0F * progress * pulse));
	}

	private static void transformPiston(PoseStack poseStack, int arm, float distance) {
		// The order matters: the arm is turned by quarter turns about Z and tilted 45 degrees
		// about Y before the translation, so the extension runs along the tilted Z axis.
		poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F * arm));
		poseStack.mulPose(Axis.YP.rotationDegrees(45.0F));
		poseStack.translate(0.0F, 0.0F, distance);
	}

	private static void orientLikeTc4(PoseStack poseStack) {
		// This moves to the bottom centre of the block and turns -90 degrees about X, so the
		// model's +Z axis points up in the world.
		poseStack.translate(0.5F, 0.0F, 0.5F);
		poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
	}

	private static void renderBubble(PoseStack poseStack, MultiBufferSource buffer, float extension,
			boolean advanced, float ticks) {
		// The parameter receives the block's count: at count 37 the alpha swings between 0.24 and
		// 0.36, and it scales down linearly for lower counts.
		float alpha = (extension / 37.0F) * (Mth.sin(ticks / 8.0F) * 0.1F + 0.5F) * BUBBLE_ALPHA_MULTIPLIER;
		poseStack.pushPose();
		poseStack.translate(0.5F, 1.5F, 0.5F);
		// Applying the camera orientation turns the quad to face the viewer, centred 1.5 blocks
		// above the block's base.
		poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
		VertexConsumer consumer = buffer.getBuffer(BUBBLE_TRANSLUCENT);
		PoseStack.Pose pose = poseStack.last();
		int color = advanced ? 0xFF4444 : 0xFFFFFF;
		// A half size of 0.9 makes the bubble 1.8 blocks across, wider than the block itself.
		float half = 0.9F;
		vertex(consumer, pose, -half, -half, 0.0F, 0.0F, 1.0F, color, alpha);
		vertex(consumer, pose, half, -half, 0.0F, 1.0F, 1.0F, color, alpha);
		vertex(consumer, pose, half, half, 0.0F, 1.0F, 0.0F, color, alpha);
		vertex(consumer, pose, -half, half, 0.0F, 0.0F, 0.0F, color, alpha);
		poseStack.popPose();
	}

	private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
			float u, float v, int color, float alpha) {
		consumer.addVertex(pose, x, y, z)
				.setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, Mth.clamp((int) (alpha * 255.0F), 0, 255))
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LegacyBlockEntityRenderHelper.legacyLight(220))
				.setNormal(pose, 0.0F, 0.0F, 1.0F);
	}

	@Override
	public boolean shouldRenderOffScreen(NodeStabilizerBlockEntity tile) {
		return true;
	}
}
