/*
 * Renders attractor blocks as a magnet body and, when powered, three pairs of coloured ring quads
 * stacked along one axis. Pulling blocks use the S textures and blue rings, and pushing blocks use
 * the N textures and red rings. Blocks that target creatures use the mob textures, and the others
 * use the plain magnet textures. Ring size follows the strongest neighbour redstone signal, and
 * ring spacing follows wall-clock time, both computed by LegacyMachineRenderState.
 */
package thaumic.tinkerer.client;

import static thaumic.tinkerer.ThaumicTinkerer.MODID;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import thaumic.tinkerer.common.LegacyMachineRenderState;
import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;

public final class AttractorBlockEntityRenderer implements BlockEntityRenderer<AttractorBlockEntity> {
	private static final ResourceLocation MAGNET_S = model("magnet_s");
	private static final ResourceLocation MAGNET_N = model("magnet_n");
	private static final ResourceLocation MOB_S = model("mob_magnet_s");
	private static final ResourceLocation MOB_N = model("mob_magnet_n");
	private static final ResourceLocation RING = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/item/lightningring.png");

	/**
	 * The context is not used, and the renderer keeps no state.
	 */
	public AttractorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(
			AttractorBlockEntity attractor,
			float partialTick,
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			int packedOverlay
	) {
		boolean pulling = attractor.getBlockState().getValue(AttractorBlock.PULLING);
		boolean creatures = attractor.getBlockState().getBlock() instanceof AttractorBlock block && block.target() == AttractorBlock.Target.CREATURES;
		renderBody(poseStack, buffer, packedLight, texture(creatures, pulling));
		// Without a level the signal is taken as 15, so the rings are drawn. A signal of zero
		// stops after the body.
		int signal = attractor.getLevel() == null ? 15 : attractor.getLevel().getBestNeighborSignal(attractor.getBlockPos());
		if (signal <= 0) {
			return;
		}
		renderRings(poseStack, buffer, signal, pulling);
	}

	/**
	 * Lifts the origin by 1.5 and flips Y and Z before LegacyTTModels.renderMagnet draws the body
	 * with a cutout, no-cull render type.
	 */
	static void renderBody(PoseStack poseStack, MultiBufferSource buffer, int packedLight, ResourceLocation texture) {
		poseStack.pushPose();
		poseStack.translate(0.5F, 1.5F, 0.5F);
		poseStack.scale(1.0F, -1.0F, -1.0F);
		LegacyTTModels.renderMagnet(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(texture)), packedLight);
		poseStack.popPose();
	}

	static ResourceLocation texture(boolean creatures, boolean pulling) {
		return creatures ? (pulling ? MOB_S : MOB_N) : (pulling ? MAGNET_S : MAGNET_N);
	}

	private static void renderRings(PoseStack poseStack, MultiBufferSource buffer, int signal, boolean blue) {
		float scale = LegacyMachineRenderState.magnetRingScale(signal);
		VertexConsumer rings = buffer.getBuffer(RenderType.entityTranslucent(RING));
		poseStack.pushPose();
		poseStack.translate(0.5F, 1.5F, 0.5F);
		poseStack.scale(1.0F, -1.0F, -1.0F);
		poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		poseStack.translate(0.0F, 0.0F, -0.6F);
		// The scaling is never undone inside the loop, so the n-th of the six quads is drawn at
		// scale^n. For a scale of 0.9 that gives 0.9, 0.81, and so on down to about 0.53. Each
		// later translation is shrunk by the same scale. The Y flip before each draw mirrors every
		// second quad, and the pair of flips cancels.
		for (int ring = 0; ring < 3; ring++) {
			for (int side = 0; side < 2; side++) {
				poseStack.scale(1.0F, -1.0F, 1.0F);
				poseStack.scale(scale, scale, scale);
				TTVisualRenderHelper.centeredXyQuad(rings, poseStack.last(), 0.5F, 225, blue ? 0 : 255, 0, blue ? 255 : 0, 230);
			}
			// Spacing is derived from System.currentTimeMillis, so it animates with real time
			// rather than with game ticks or the partial tick.
			poseStack.translate(0.0D, 0.0D, -LegacyMachineRenderState.magnetRingSpacing(System.currentTimeMillis()));
		}
		poseStack.popPose();
	}

	/**
	 * Resolves a name to a PNG under textures/models/legacy in the mod namespace.
	 */
	private static ResourceLocation model(String name) {
		return ResourceLocation.fromNamespaceAndPath(MODID, "textures/models/legacy/" + name + ".png");
	}
}
