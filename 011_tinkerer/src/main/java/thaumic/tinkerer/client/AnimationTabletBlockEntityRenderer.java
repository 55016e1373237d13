/*
 * Draws an animation tablet each frame. Three emissive flat runes are spun about the block centre,
 * and then, if slot 0 holds an item, one copy of that item floats above the tablet. The centre
 * rune turns backward and the click rune forward with time, while the indent rune's angle comes
 * from the block's facing. Facing and swing offsets, angles and item scale come from
 * AnimationTabletRenderState. Every transform is pushed and popped, so the caller's pose stack is
 * left as it was.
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
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

import thaumic.tinkerer.common.block.AnimationTabletBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AnimationTabletRenderState;

public final class AnimationTabletBlockEntityRenderer implements BlockEntityRenderer<AnimationTabletBlockEntity> {
	private static final ResourceLocation CENTER = texture("at_center");
	private static final ResourceLocation LEFT = texture("at_left");
	private static final ResourceLocation RIGHT = texture("at_right");
	private static final ResourceLocation INDENT = texture("at_facing_indent");
	/**
	 * Item renderer taken once from the provider context and reused for every frame.
	 */
	private final ItemRenderer items;

	public AnimationTabletBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
		items = context.getItemRenderer();
	}

	@Override
	public void render(AnimationTabletBlockEntity tablet, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
		// Time is game ticks plus the partial tick. Without a level only the partial tick (0 to 1)
		// remains, so the rune rotations stay near zero degrees.
		float time = tablet.getLevel() == null ? partialTick : tablet.getLevel().getGameTime() + partialTick;
		renderRune(poseStack, buffer, CENTER, 0.325F, 0.13F, -time);
		// Left-click mode shows the left rune at the same height as the centre rune. Right-click
		// mode shows the right rune with its quad raised to 0.131.
		renderRune(poseStack, buffer, tablet.isLeftClick() ? LEFT : RIGHT, 0.5F, tablet.isLeftClick() ? 0.13F : 0.131F, time);
		Direction facing = tablet.getBlockState().getValue(AnimationTabletBlock.FACING);
		renderRune(poseStack, buffer, INDENT, 0.25F, 0.13F, AnimationTabletRenderState.indentRotation(facing));
		ItemStack shown = tablet.getItem(0);
		if (shown.isEmpty()) {
			return;
		}
		// The interpolated swing value is used directly as a Z rotation in degrees and as input to
		// the swing offsets below.
		float swingProgress = tablet.interpolatedSwingProgress(partialTick);
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(AnimationTabletRenderState.facingRotation(facing)));
		poseStack.translate(0.1F, 0.2F + Mth.cos(time / 12.0F) / 18.0F, 0.5F);
		poseStack.translate(AnimationTabletRenderState.facingTranslationX(facing), 0.0F, AnimationTabletRenderState.facingTranslationZ(facing));
		poseStack.scale(0.8F, 0.8F, 0.8F);
		// Moving by 0.5 in X and Z, rotating and moving back makes the swing turn about that point
		// rather than the local origin.
		poseStack.translate(0.5F, 0.0F, 0.5F);
		poseStack.mulPose(Axis.ZP.rotationDegrees(swingProgress));
		poseStack.translate(-0.5F, 0.0F, -0.5F);
		poseStack.translate(AnimationTabletRenderState.swingTranslationX(swingProgress), AnimationTabletRenderState.swingTranslationY(swingProgress), 0.0F);
		float wobble = Mth.cos(time / 8.0F) * 5.0F;
		// The wobble swings between -5 and 5 degrees with a period of 16π, about 50 ticks. It
		// turns about the diagonal axis (0.7071, 0, 0.7071), which lies halfway between X and Z.
		poseStack.mulPose(new Quaternionf().rotationAxis(wobble * Mth.DEG_TO_RAD, 0.70710677F, 0.0F, 0.70710677F));
		poseStack.translate(0.5F, 0.55F, 0.0F);
		float itemScale = AnimationTabletRenderState.itemScale(shown);
		poseStack.scale(itemScale, itemScale, itemScale);
		// A count-1 copy is rendered, so the stored stack is not changed. The block position hash
		// is passed as the render seed.
		items.renderStatic(shown.copyWithCount(1), ItemDisplayContext.GROUND, packedLight, packedOverlay, poseStack, buffer, tablet.getLevel(), tablet.getBlockPos().hashCode());
		poseStack.popPose();
	}

	/**
	 * Draws one horizontal quad of half-width halfSize at height y, rotated by angle degrees about
	 * the block centre. It uses an emissive translucent render type with a constant light value
	 * and opaque white colour.
	 */
	private static void renderRune(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, float halfSize, float y, float angle) {
		poseStack.pushPose();
		poseStack.translate(0.5F, 0.0F, 0.5F);
		poseStack.mulPose(Axis.YP.rotationDegrees(angle));
		VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(texture));
		TTVisualRenderHelper.horizontalQuad(consumer, poseStack.last(), halfSize, y, 15728880, 255, 255, 255, 255);
		poseStack.popPose();
	}

	/**
	 * Maps a name to textures/misc/<name>.png in the mod namespace.
	 */
	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath(MODID, "textures/misc/" + name + ".png");
	}
}
