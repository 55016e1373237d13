/*
 * Renders the node held in a jar as three crossed quads taken from one animated sprite sheet.
 * render centres and shrinks the pose, then calls renderNodePlane three times, rotating between
 * calls so the planes end up mutually perpendicular. Each plane draws one faint layer per aspect,
 * tinted by the aspect's colour and sized by its amount, followed by a core sprite whose row,
 * blending, tint and spin depend on the node type. Node modifiers scale the alpha of every layer.
 * Animation frames and the core's spin follow the system clock, while pulsing sizes follow the
 * player's tick count.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.NodeJarBlockEntity;

public final class NodeJarBlockEntityRenderer implements BlockEntityRenderer<NodeJarBlockEntity> {
	private static final ResourceLocation NODES_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/nodes.png");
	/**
	 * This is the width of one cell in the sprite sheet, which has 32 columns of animation frames,
	 * with rows selecting the sprite kind.
	 */
	private static final float FRAME = 1.0F / 32.0F;
	/**
	 * Aspect amounts are held in hundredths, so dividing by 100 gives vis.
	 */
	private static final float CENTIVIS = 100.0F;
	/**
	 * All node vertices use this fixed light instead of the world's packedLight, so the node looks
	 * equally bright in darkness.
	 */
	private static final int LEGACY_NODE_LIGHT = LegacyBlockEntityRenderHelper.legacyLight(220);
	private static final RenderType NODE_ADDITIVE = nodeRenderType("thaumcraft_node_jar_additive", RenderStateShard.LIGHTNING_TRANSPARENCY);
	private static final RenderType NODE_TRANSLUCENT = nodeRenderType("thaumcraft_node_jar_translucent", RenderStateShard.TRANSLUCENT_TRANSPARENCY);

	public NodeJarBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(NodeJarBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a player the pulse time is only partialTick, so the pulsing barely moves.
		float ticks = (minecraft.player == null ? 0.0F : minecraft.player.tickCount) + partialTick;
		poseStack.pushPose();
		poseStack.translate(0.5F, 0.42F, 0.5F);
		poseStack.scale(0.28F, 0.28F, 0.28F);
		AspectList aspects = blockEntity.getAspects();
		NodeType nodeType = blockEntity.getNodeType();
		NodeModifier nodeModifier = blockEntity.getNodeModifier();
		// The rotations stack: plane 1 is turned 90 degrees about Y, plane 2 is turned a further
		// 90 degrees about X, and nothing is rotated after the last plane.
		for (int i = 0; i < 3; i++) {
			renderNodePlane(ticks, i, aspects, nodeType, nodeModifier, poseStack, buffer);
			if (i == 0) {
				poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
			} else if (i == 1) {
				poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
			}
		}
		poseStack.popPose();
	}

	private static void renderNodePlane(float ticks, int plane, AspectList aspects, NodeType nodeType,
			NodeModifier nodeModifier, PoseStack poseStack, MultiBufferSource buffer) {
		// An empty jar still shows a node by drawing the default aspects.
		if (aspects.isEmpty()) {
			aspects = NodeJarBlockEntity.defaultAspects();
		}
		float modifierAlpha = modifierAlpha(nodeModifier, ticks);
		long nanoTime = System.nanoTime();
		// The frame advances every 40 ms and wraps after 32 frames. Each plane runs 7 frames ahead
		// of the previous one, and floorMod keeps the index in 0..31 even if the int cast goes
		// negative.
		int frame = Math.floorMod((int) (nanoTime / 40_000_000L + plane * 7L), 32);
		int count = 0;
		float average = 0.0F;
		for (Aspect aspect : aspects.aspects()) {
			float amountVis = aspects.amount(aspect) / CENTIVIS;
			average += amountVis;
			// The pulse period shortens with each aspect (the divisor goes 14, 13, and so on), so
			// the aspects pulse out of step. The base stays between 0.25 and 0.75, so 5000
			// centivis (50 vis) gives a final size of 0.45 to 0.95, and a zero amount gives 0.2.
			float scale = Mth.sin(ticks / (14.0F - count)) * 0.25F + 0.5F;
			scale = 0.2F + scale * (amountVis / 50.0F);
			// 771 is GL_ONE_MINUS_SRC_ALPHA: such aspects blend normally instead of additively
			VertexConsumer consumer = buffer.getBuffer(aspect.blend() == 771 ? NODE_TRANSLUCENT : NODE_ADDITIVE);
			// Alpha is divided among the aspects: with three aspects and no modifier, each layer
			// gets 0.14.
			renderSpriteLayer(consumer, poseStack, frame, 0, scale, 0.42F * modifierAlpha / Math.max(1, aspects.size()), 0.0F, aspect.color());
			count++;
		}
		average /= Math.max(1, aspects.size());
		// The core grows with the mean vis per aspect; for example, a mean of 30 vis gives 0.3.
		float coreScale = 0.1F + average / 150.0F;
		// Counting 5 ms steps modulo 5000 gives one full turn of the core every 25 seconds.
		float angle = ((nanoTime / 5_000_000L) % 5_000L) / 5_000.0F * (float) (Math.PI * 2.0);
		int coreRow = 1;
		RenderType coreRenderType = NODE_ADDITIVE;
		// Types without a case keep row 1, additive blending and the spin; UNSTABLE stops
		// spinning, and DARK and TAINTED switch to normal alpha blending.
		switch (nodeType) {
			case UNSTABLE -> {
				coreRow = 6;
				angle = 0.0F;
			}
			case DARK -> {
				coreRow = 2;
				coreRenderType = NODE_TRANSLUCENT;
			}
			case TAINTED -> {
				coreRow = 5;
				coreRenderType = NODE_TRANSLUCENT;
			}
			case PURE -> coreRow = 4;
			case HUNGRY -> {
				coreRow = 3;
				coreScale *= 0.75F;
			}
			default -> {
			}
		}
		renderSpriteLayer(buffer.getBuffer(coreRenderType), poseStack, frame, coreRow, coreScale, 0.46F * modifierAlpha, angle,
				nodeType == NodeType.HUNGRY ? 0xFF80FF : 0xFFFFFF);
	}

	/**
	 * FADING oscillates between 0.08 and 0.58 with a period of 6π ticks, and any other modifier
	 * leaves alpha unchanged.
	 */
	private static float modifierAlpha(NodeModifier modifier, float ticks) {
		if (modifier == NodeModifier.BRIGHT) {
			return 1.5F;
		}
		if (modifier == NodeModifier.PALE) {
			return 0.66F;
		}
		if (modifier == NodeModifier.FADING) {
			return Mth.sin(ticks / 3.0F) * 0.25F + 0.33F;
		}
		return 1.0F;
	}

	private static void renderSpriteLayer(VertexConsumer consumer, PoseStack poseStack, int frame, int row,
			float halfSize, float alpha, float angleRadians, int color) {
		poseStack.pushPose();
		// The angle arrives in radians and is converted to degrees for rotationDegrees.
		poseStack.mulPose(Axis.ZP.rotationDegrees(angleRadians * (180.0F / (float) Math.PI)));
		float u0 = frame * FRAME;
		float u1 = u0 + FRAME;
		float v0 = row * FRAME;
		float v1 = v0 + FRAME;
		PoseStack.Pose pose = poseStack.last();
		// Clamping keeps alpha within 0..255 whatever multiplier the modifier applied.
		int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
		// The bottom corners take v1 and the top corners v0, so the top of the sprite cell maps to
		// the top of the quad.
		addVertex(consumer, pose, -halfSize, -halfSize, 0.0F, u0, v1, color, alphaInt);
		addVertex(consumer, pose, halfSize, -halfSize, 0.0F, u1, v1, color, alphaInt);
		addVertex(consumer, pose, halfSize, halfSize, 0.0F, u1, v0, color, alphaInt);
		addVertex(consumer, pose, -halfSize, halfSize, 0.0F, u0, v0, color, alphaInt);
		poseStack.popPose();
	}

	private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
			float u, float v, int color, int alpha) {
		consumer.addVertex(pose, x, y, z)
				.setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LEGACY_NODE_LIGHT)
				.setNormal(pose, 0.0F, 0.0F, 1.0F);
	}

	private static RenderType nodeRenderType(String name, RenderStateShard.TransparencyStateShard transparency) {
		return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
				RenderType.CompositeState.builder()
						.setShaderState(RenderStateShard.RENDERTYPE_ENTITY_SOLID_SHADER)
						.setTextureState(new RenderStateShard.TextureStateShard(NODES_TEXTURE, true, false))
						.setTransparencyState(transparency)
						.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
						.setCullState(RenderStateShard.NO_CULL)
						.setLightmapState(RenderStateShard.LIGHTMAP)
						.setOverlayState(RenderStateShard.OVERLAY)
						.setWriteMaskState(RenderStateShard.COLOR_WRITE)
						.createCompositeState(false));
	}
}
