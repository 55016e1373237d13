/*
 * Draws the mirror's portal face: render hands the projective effect to
 * LegacyMirrorProjectiveRenderer, then adds one quad covering the whole face, using the mirror
 * pane texture on the entity translucent layer. The face geometry is shared. portalPlane picks how
 * deep inside the block the face sits, and emitFace turns a facing, an extent and that plane into
 * one four-vertex quad. vertex fills every attribute the NEW_ENTITY format needs. drawLayer and
 * layerUvs build inset, rotated and scrolling texture layers for the tunnel and particle-field
 * render types that portalType creates.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

final class MirrorPortalSurface {
	private static final ResourceLocation TUNNEL = ResourceLocation.fromNamespaceAndPath("thaumcraft",
			"textures/misc/tunnel.png");
	private static final ResourceLocation PARTICLE_FIELD = ResourceLocation.fromNamespaceAndPath("thaumcraft",
			"textures/misc/particlefield.png");
	private static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft",
			"textures/block/mirrorpanetrans.png");
	/**
	 * Both layer types share the entity translucent shader and differ only in texture and
	 * blending: the tunnel blends by alpha, while the particle field adds its colour onto whatever
	 * is behind it.
	 */
	private static final RenderType TUNNEL_LAYER = portalType("thaumcraft_mirror_tunnel", TUNNEL,
			RenderStateShard.TRANSLUCENT_TRANSPARENCY);
	private static final RenderType PARTICLE_LAYER = portalType("thaumcraft_mirror_particle_field", PARTICLE_FIELD,
			RenderStateShard.ADDITIVE_TRANSPARENCY);

	private MirrorPortalSurface() {}

	/**
	 * The overlay is placed with poseStack.last() as it stands after the projective call returns,
	 * so that call must leave the pose stack balanced or the overlay will not line up with the
	 * block.
	 */
	static void render(BlockPos pos, PoseStack poseStack, MultiBufferSource buffer, Direction facing, float partialTick,
			float instability, int packedLight) {
		LegacyMirrorProjectiveRenderer.render(pos, facing, partialTick, poseStack);
		VertexConsumer overlay = buffer.getBuffer(RenderType.entityTranslucent(OVERLAY));
		drawOverlay(overlay, poseStack.last(), facing, instability, packedLight);
	}

	private static void drawLayer(VertexConsumer consumer, PoseStack.Pose pose, Direction facing, int layer, float gameTime,
			float scale, float depth, int red, int green, int blue, int light) {
		// The layer quad spans 3/16 to 13/16 on both in-plane axes, which leaves a 3/16 margin on
		// every side of the face.
		float min = 3.0F / 16.0F;
		float max = 13.0F / 16.0F;
		// Each later layer is pushed 2e-6 further back along the facing axis, so stacked layers
		// never share a depth; for NORTH the opposite step is +1, so layer 5 sits at 0.99 +
		// 0.00001.
		float plane = portalPlane(facing) + facing.getOpposite().getAxisDirection().getStep() * layer * 2.0E-6F;
		float[][] uv = layerUvs(layer, gameTime, scale, depth);
		emitFace(consumer, pose, facing, min, max, plane, uv, red, green, blue, 0xFF, light);
	}

	private static float[][] layerUvs(int layer, float gameTime, float scale, float depth) {
		// Each layer gets its own fixed rotation: layer squared times 4321 plus layer times 9 is
		// doubled and converted from degrees to radians, so layer 0 is unrotated and layer 1 turns
		// by 8660 degrees.
		float angle = (layer * layer * 4321.0F + layer * 9.0F) * 2.0F * (float) Math.PI / 180.0F;
		float sin = Mth.sin(angle);
		float cos = Mth.cos(angle);
		// Game time wraps every 700000 ticks and is divided by 250000, so the horizontal scroll
		// grows from 0 to just under 2.8 texture widths and then jumps back to 0.
		float shift = (gameTime % 700000.0F) / 250000.0F;
		// A depth at or below 1 gives a perspective of 1, which offsets both axes by half a
		// texture; a depth of 4 gives 0.25 and an offset of 0.125.
		float perspective = 1.0F / Math.max(1.0F, depth);
		float[][] result = new float[4][2];
		// The corners are listed in the same order emitFace uses, so result[i] belongs to the i-th
		// vertex of the quad.
		float[][] corners = {{0.0F, 1.0F}, {0.0F, 0.0F}, {1.0F, 0.0F}, {1.0F, 1.0F}};
		for (int index = 0; index < corners.length; index++) {
			float x = corners[index][0] - 0.5F;
			float y = corners[index][1] - 0.5F;
			// Each corner is rotated around the square's centre (0.5, 0.5) before scaling, so the
			// rotation alone never moves the texture's middle.
			float rotatedX = x * cos - y * sin + 0.5F;
			float rotatedY = x * sin + y * cos + 0.5F;
			result[index][0] = shift + rotatedX * scale + perspective * 0.5F;
			result[index][1] = rotatedY * scale + perspective * 0.5F;
		}
		return result;
	}

	private static void drawOverlay(VertexConsumer consumer, PoseStack.Pose pose, Direction facing, float instability,
			int light) {
		// The 0.02 offset keeps the overlay just in front of the portal plane, and a positive
		// instability pushes it further out; for example, 0.1 moves a NORTH overlay from 0.99 to
		// 0.87.
		float offset = 0.02F + instability;
		// Adding along the facing step moves the plane toward the viewer for any direction, since only
		// one axis step is non-zero.
		float plane = portalPlane(facing) + facing.getStepX() * offset + facing.getStepY() * offset
				+ facing.getStepZ() * offset;
		float[][] uv = {{0.0F, 1.0F}, {0.0F, 0.0F}, {1.0F, 0.0F}, {1.0F, 1.0F}};
		// Unlike the layers, the overlay spans the whole face from 0 to 1 with opaque white vertex
		// colour, so only the texture's own alpha makes it see-through.
		emitFace(consumer, pose, facing, 0.0F, 1.0F, plane, uv, 0xFF, 0xFF, 0xFF, 0xFF, light);
	}

	private static void emitFace(VertexConsumer consumer, PoseStack.Pose pose, Direction facing, float min, float max,
			float plane, float[][] uv, int red, int green, int blue, int alpha, int light) {
		// Each case lists its four corners in a fixed cycle around the face; swapping two lines
		// changes which uv entry lands on which corner and mirrors or turns the texture.
		switch (facing) {
			case DOWN -> {
				vertex(consumer, pose, min, plane, max, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, min, plane, min, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, plane, min, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, plane, max, uv[3], red, green, blue, alpha, light, facing);
			}
			case UP -> {
				vertex(consumer, pose, min, plane, min, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, min, plane, max, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, plane, max, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, plane, min, uv[3], red, green, blue, alpha, light, facing);
			}
			case WEST -> {
				vertex(consumer, pose, plane, min, min, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, max, min, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, max, max, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, min, max, uv[3], red, green, blue, alpha, light, facing);
			}
			case EAST -> {
				vertex(consumer, pose, plane, min, max, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, max, max, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, max, min, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, plane, min, min, uv[3], red, green, blue, alpha, light, facing);
			}
			case NORTH -> {
				vertex(consumer, pose, min, min, plane, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, min, max, plane, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, max, plane, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, min, plane, uv[3], red, green, blue, alpha, light, facing);
			}
			case SOUTH -> {
				vertex(consumer, pose, max, min, plane, uv[0], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, max, max, plane, uv[1], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, min, max, plane, uv[2], red, green, blue, alpha, light, facing);
				vertex(consumer, pose, min, min, plane, uv[3], red, green, blue, alpha, light, facing);
			}
		}
	}

	/**
	 * The plane sits 0.01 in from the block side opposite the facing: NORTH (toward -Z) puts it at
	 * z = 0.99, and EAST (toward +X) puts it at x = 0.01.
	 */
	private static float portalPlane(Direction facing) {
		return switch (facing) {
			case DOWN, WEST, NORTH -> 0.99F;
			case UP, EAST, SOUTH -> 0.01F;
		};
	}

	private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float[] uv,
			int red, int green, int blue, int alpha, int light, Direction normal) {
		// The normal is the facing's unit step, so lighting treats the quad as pointing the way
		// the portal faces.
		consumer.addVertex(pose, x, y, z)
				.setColor(red, green, blue, alpha)
				.setUv(uv[0], uv[1])
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
	}

	private static RenderType portalType(String name, ResourceLocation texture,
			RenderStateShard.TransparencyStateShard transparency) {
		// The arguments give quads with a 4096-byte buffer that are sorted on upload. COLOR_WRITE
		// skips depth writes so layers stacked behind still draw, while LEQUAL testing still hides
		// them behind nearer geometry.
		return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 4096, false, true,
				RenderType.CompositeState.builder()
						.setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
						.setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
						.setTransparencyState(transparency)
						.setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
						.setCullState(RenderStateShard.NO_CULL)
						.setLightmapState(RenderStateShard.LIGHTMAP)
						.setWriteMaskState(RenderStateShard.COLOR_WRITE)
						.createCompositeState(false));
	}
}
