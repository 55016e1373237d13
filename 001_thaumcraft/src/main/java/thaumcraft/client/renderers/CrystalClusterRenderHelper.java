/*
 * Draws a crystal cluster as six scaled and tilted copies of one cube model part, each tinted and
 * gently pulsing. Item and block entry points choose a colour index and a seed, and renderCluster
 * replays a Random from that seed to place one main crystal and five branches. Placed blocks can
 * also show a brief lightning arc. The arc is a jittered ballistic path built by createArcPoints
 * and calculateVelocity, drawn as crossed quad strips in the crystal's own model space. The shared
 * ModelPart's visible flag is cleared during the arc pass and restored afterwards.
 */
package thaumcraft.client.renderers;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

import thaumcraft.common.blocks.CrystalClusterBlock;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class CrystalClusterRenderHelper {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/crystal.png");
    private static final ResourceLocation ARC_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/beamh.png");
    /**
     * Arc buffer: translucent entity shader with lightning-style blending, no culling and
     * colour-only writes, so arcs never write depth and never hide what lies behind them.
     */
    private static final RenderType ARC_RENDER_TYPE = RenderType.create(
            "thaumcraft_crystal_arc",
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(ARC_TEXTURE, false, false))
                    .setTransparencyState(RenderStateShard.LIGHTNING_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * Indexes 0 to 5 line up with the order of the checks in colorIndexForBlock and
     * colorIndexForItem. Index 6 means no single colour: colorForBranch then mixes these entries
     * across the branches.
     */
    private static final int[] COLORS = {
            0xFFFFBE,
            0xFF3341,
            0x0090FF,
            0x00A000,
            0xEECFFF,
            0x555577
    };

    /**
     * Arcs show for the first 2 ticks of every 48-tick window of the per-cluster arc clock.
     */
    private static final int ARC_INTERVAL_TICKS = 48;
    private static final int ARC_VISIBLE_TICKS = 2;

    /**
     * ARC_GRAVITY feeds calculateVelocity, ARC_NOISE is the jitter added to each inner arc point,
     * and ARC_SIZE is the half-width of each arc strip.
     */
    private static final float ARC_GRAVITY = 0.115F;
    private static final float ARC_NOISE = 0.25F;
    private static final float ARC_SIZE = 0.25F;

    private CrystalClusterRenderHelper() {
    }

    /**
     * Builds a 16-unit cube spanning -16..0 in X and Y and 0..16 in Z, on a 64x32 texture. It is
     * posed 32 units down Y and turned 0.7071 radians about X and Z. Callers reuse the returned
     * part, and renderCluster toggles its visible flag.
     */
    public static ModelPart createCrystalPart() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("crystal", CubeListBuilder.create()
                        .texOffs(0, 0).mirror().addBox(-16F, -16F, 0.0F, 16.0F, 16.0F, 16.0F),
                PartPose.offsetAndRotation(0.0F, 32.0F, 0.0F, 0.7071F, 0.0F, 0.7071F));
        return LayerDefinition.create(mesh, 64, 32).bakeRoot().getChild("crystal");
    }

    /**
     * Renders the cluster as an item: turned 90 degrees around Y, facing up, without arcs.
     */
    public static void renderItemCluster(ItemStack stack, ModelPart crystal, PoseStack poseStack, MultiBufferSource buffer, int packedOverlay) {
        // The colour index also serves as the seed, so every item of one kind draws the same
        // cluster shape. Items never get arcs.
        int colorIndex = colorIndexForItem(stack);
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        renderCluster(Direction.UP, crystal, poseStack, buffer, packedOverlay, colorIndex, colorIndex, false);
        poseStack.popPose();
    }

    public static void renderBlockCluster(BlockState state, BlockPos pos, ModelPart crystal, PoseStack poseStack, MultiBufferSource buffer, int packedOverlay) {
        int colorIndex = colorIndexForBlock(state);
        // The seed mixes the colour index with the position as index + x + y*z, computed in long
        // and then cut to int. For example, index 2 at (10, 64, -3) gives 2 + 10 - 192 = -180, so
        // neighbouring blocks differ in shape and in arc timing.
        renderCluster(state.getValue(CrystalClusterBlock.FACING), crystal, poseStack, buffer, packedOverlay, colorIndex, (int) (colorIndex + pos.getX() + (long) pos.getY() * pos.getZ()), true);
    }

    private static void renderCluster(
            Direction facing,
            ModelPart crystal,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedOverlay,
            int colorIndex,
            int seed,
            boolean renderArcs
    ) {
        // With glint off, this is the plain entity-translucent buffer for the crystal texture.
        VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffer, RenderType.entityTranslucent(TEXTURE), false, false);
        VertexConsumer arcConsumer = null;
        // Without a loaded level the clock stays at 0, so arc timing freezes rather than failing.
        long gameTime = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
        // Offsetting by seed*7 staggers arcs between clusters. With seed -180 the offset is -1260,
        // and floorMod(-1260, 48) = 36, so arcs show when gameTime mod 48 is 12 or 13.
        long arcTime = gameTime + seed * 7L;
        boolean arcVisible = renderArcs && Math.floorMod(arcTime, ARC_INTERVAL_TICKS) < ARC_VISIBLE_TICKS;
        // Index 6 (mixed) lets every crystal carry an arc in the visible window. Otherwise,
        // arcBranch picks a single crystal (0 to 5), which moves on each new 48-tick window
        // because floorDiv rises by one.
        boolean mixedArcs = colorIndex >= COLORS.length;
        int arcBranch = Math.floorMod((int) Math.floorDiv(arcTime, ARC_INTERVAL_TICKS) + seed, 6);
        // Crystals are drawn in the first pass. Fetching the arc buffer ends the crystal batch, so
        // visible arcs follow in a second pass that hides the crystal model and replays the seed.
        boolean crystalVisible = crystal.visible;
        for (int pass = 0; pass < (arcVisible ? 2 : 1); pass++) {
            if (pass == 1) {
                arcConsumer = buffer.getBuffer(ARC_RENDER_TYPE);
                crystal.visible = false;
            }
            // Each pass restarts the Random from the same seed and makes the same draws in the
            // same order. The arc pass therefore rebuilds exactly the crystal transforms of the
            // first pass. With visible false the model part emits nothing, so only arcs are added.
            Random rand = new Random(seed);
            // The main crystal is 1.1x size and leans by two small random angles, each between -5
            // and 5 degrees.
            drawCrystal(facing, crystal, consumer, arcConsumer, poseStack, packedOverlay, colorForBranch(colorIndex, 0), (rand.nextFloat() - rand.nextFloat()) * 5.0F, (rand.nextFloat() - rand.nextFloat()) * 5.0F, rand, 1.1F, 0, seed, gameTime, arcVisible && (mixedArcs || arcBranch == 0));
            for (int branch = 1; branch < 6; branch++) {
                // Branches sit about 72 degrees apart around Y, each plus up to 35 degrees of
                // jitter, and tilt 15 to 29 degrees off vertical.
                int angle1 = rand.nextInt(36) + 72 * branch;
                int angle2 = 15 + rand.nextInt(15);
                drawCrystal(facing, crystal, consumer, arcConsumer, poseStack, packedOverlay, colorForBranch(colorIndex, branch), angle1, angle2, rand, 0.8F, branch, seed, gameTime, arcVisible && (mixedArcs || arcBranch == branch));
            }
        }
        // Restores the flag so other users of this shared part are not left with a hidden model.
        crystal.visible = crystalVisible;
    }

    private static void drawCrystal(
            Direction facing,
            ModelPart crystal,
            VertexConsumer consumer,
            VertexConsumer arcConsumer,
            PoseStack poseStack,
            int packedOverlay,
            int color,
            float angle1,
            float angle2,
            Random rand,
            float size,
            int branch,
            int seed,
            long gameTime,
            boolean renderArc
    ) {
        // The shade sine runs on the player's tick count, with a random phase and period per
        // crystal, and stays between 0.85 and 1.0. These draws are part of the replayed sequence,
        // so their order must stay fixed.
        float ticks = Minecraft.getInstance().player == null ? 0.0F : Minecraft.getInstance().player.tickCount;
        float shade = (float) Math.sin((ticks + rand.nextInt(10)) / (5.0F + rand.nextFloat())) * 0.075F + 0.925F;
        poseStack.pushPose();
        translateFromOrientation(poseStack, facing);
        poseStack.mulPose(Axis.YP.rotationDegrees(angle1));
        poseStack.mulPose(Axis.XP.rotationDegrees(angle2));
        // Thin along X and Z (0.15 to 0.225) and long along Y (0.5 to 0.6), all times the size
        // factor.
        poseStack.scale((0.15F + rand.nextFloat() * 0.075F) * size, (0.5F + rand.nextFloat() * 0.1F) * size, (0.15F + rand.nextFloat() * 0.05F) * size);
        // Rendered full-bright, so world light never darkens the crystals.
        crystal.render(poseStack, consumer, LightTexture.FULL_BRIGHT, packedOverlay, colorToArgb(color, shade));
        if (renderArc && arcConsumer != null) {
            renderArcOnCrystal(crystal, arcConsumer, poseStack, seed, branch, gameTime, color);
        }
        poseStack.popPose();
    }

    private static void renderArcOnCrystal(ModelPart crystal, VertexConsumer consumer, PoseStack poseStack, int seed, int branch, long gameTime, int color) {
        // Seeded from the cluster seed, the branch and gameTime, so the arc's shape changes every
        // game tick while staying tied to one crystal.
        Random rand = new Random(seed * 341873128712L + branch * 132897987541L + gameTime * 31L);
        List<Vector3f> points = createArcPoints(rand);
        poseStack.pushPose();
        // Applies the part's own pose, so the arc points are in the cube's space. There the box
        // spans -1..0 in X and Y and 0..1 in Z, so z 1.015 lies just outside one face.
        crystal.translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        int lastIndex = points.size() - 1;
        for (int i = 0; i < lastIndex; i++) {
            // u runs from 0 at the first point to 1 at the last, stretching the beam texture once
            // along the whole arc.
            float u0 = (float) i / lastIndex;
            float u1 = (float) (i + 1) / lastIndex;
            Vector3f from = points.get(i);
            Vector3f to = points.get(i + 1);
            // Two crossed strips per segment keep the arc visible from more viewing angles than
            // one flat ribbon would.
            addArcSegment(consumer, pose, from, to, u0, u1, true, color);
            addArcSegment(consumer, pose, from, to, u0, u1, false, color);
        }
        poseStack.popPose();
    }

    private static List<Vector3f> createArcPoints(Random rand) {
        // Start lies near the (-0.82, -0.8) corner of the face and end near (-0.18, -0.2), each
        // jittered by up to 0.08. The arc therefore runs diagonally across the face.
        Vector3f start = new Vector3f(-0.82F + (rand.nextFloat() - rand.nextFloat()) * 0.08F, -0.8F + (rand.nextFloat() - rand.nextFloat()) * 0.08F, 1.015F);
        Vector3f end = new Vector3f(-0.18F + (rand.nextFloat() - rand.nextFloat()) * 0.08F, -0.20F + (rand.nextFloat() - rand.nextFloat()) * 0.08F, 1.015F + (rand.nextFloat() - rand.nextFloat()) * 0.05F);
        Vector3f ve = new Vector3f(end).sub(start);
        Vector3f vc = new Vector3f();
        // Paths are computed relative to start (origin to ve) and shifted back by start when
        // points are stored.
        Vector3f vv = calculateVelocity(new Vector3f(), ve, 0.5, ARC_GRAVITY);
        float l = vv.lengthSquared();
        List<Vector3f> points = new ArrayList<>();
        points.add(new Vector3f(start));
        // Stops once the clean path point vc is within one step length (sqrt of l) of the target,
        // or after 50 steps. Noise goes only into the stored point, not into vc, so jitter never
        // accumulates.
        for (int c = 0; distanceSquared(ve, vc) > l && c < 50; c++) {
            Vector3f vt = new Vector3f(vc).add(vv);
            vc.set(vt);
            vt.add((rand.nextFloat() - rand.nextFloat()) * ARC_NOISE, (rand.nextFloat() - rand.nextFloat()) * ARC_NOISE, (rand.nextFloat() - rand.nextFloat()) * ARC_NOISE);
            points.add(new Vector3f(start).add(vt));
            // The vertical speed drops by a fixed amount each step, which bends the path into an
            // arc.
            vv.y -= 0.06052632F;
        }
        // The exact end is always appended, so even with no loop steps there are two points and
        // one segment.
        points.add(end);
        return points;
    }

    /**
     * Returns a launch velocity whose apex sits heightGain above the higher endpoint, found by
     * solving a quadratic for the slope. For the usual arc, about 0.64 across and 0.6 up, maxGain
     * is 1.1 and slope about 5.75. That gives vy = sqrt(1.1 * 0.115), about 0.356, and a
     * horizontal speed of about 0.062.
     */
    private static Vector3f calculateVelocity(Vector3f from, Vector3f to, double heightGain, double gravity) {
        double endGain = to.y - from.y;
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        double gain = heightGain;
        double maxGain = gain > endGain + gain ? gain : endGain + gain;
        double quadA = -horizDist * horizDist / (4.0 * maxGain);
        double quadB = horizDist;
        double quadC = -endGain;
        double slope = -quadB / (2.0 * quadA) - Math.sqrt(quadB * quadB - 4.0 * quadA * quadC) / (2.0 * quadA);
        double vy = Math.sqrt(maxGain * gravity);
        double vh = vy / slope;
        double mag = Math.sqrt(dx * dx + dz * dz);
        // With no horizontal offset there is no direction to split vh along, so the velocity is
        // purely vertical.
        if (mag < 1.0E-6) {
            return new Vector3f(0.0F, (float) vy, 0.0F);
        }
        return new Vector3f((float) (vh * dx / mag), (float) vy, (float) (vh * dz / mag));
    }

    private static float distanceSquared(Vector3f from, Vector3f to) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float dz = to.z - from.z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static void addArcSegment(VertexConsumer consumer, PoseStack.Pose pose, Vector3f from, Vector3f to, float u0, float u1, boolean verticalStrip, int color) {
        // The first strip spans ±ARC_SIZE in Y. The second spans ±ARC_SIZE diagonally in X and Z.
        // v goes from 0 to 1 across each strip's width.
        if (verticalStrip) {
            addArcQuad(consumer, pose,
                    from.x, from.y - ARC_SIZE, from.z, u0, 0.0F,
                    to.x, to.y - ARC_SIZE, to.z, u1, 0.0F,
                    to.x, to.y + ARC_SIZE, to.z, u1, 1.0F,
                    from.x, from.y + ARC_SIZE, from.z, u0, 1.0F,
                    color);
        } else {
            addArcQuad(consumer, pose,
                    from.x - ARC_SIZE, from.y, from.z - ARC_SIZE, u0, 0.0F,
                    to.x - ARC_SIZE, to.y, to.z - ARC_SIZE, u1, 0.0F,
                    to.x + ARC_SIZE, to.y, to.z + ARC_SIZE, u1, 1.0F,
                    from.x + ARC_SIZE, from.y, from.z + ARC_SIZE, u0, 1.0F,
                    color);
        }
    }

    private static void addArcQuad(VertexConsumer consumer, PoseStack.Pose pose,
                                   float x1, float y1, float z1, float u1, float v1,
                                   float x2, float y2, float z2, float u2, float v2,
                                   float x3, float y3, float z3, float u3, float v3,
                                   float x4, float y4, float z4, float u4, float v4,
                                   int color) {
        addArcVertex(consumer, pose, x1, y1, z1, u1, v1, color);
        addArcVertex(consumer, pose, x2, y2, z2, u2, v2, color);
        addArcVertex(consumer, pose, x3, y3, z3, u3, v3, color);
        addArcVertex(consumer, pose, x4, y4, z4, u4, v4, color);
    }

    private static void addArcVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int color) {
        // Arc vertices use the tint at fixed alpha 204, full brightness and an up normal.
        consumer.addVertex(pose, x, y, z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 204)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Moves to the block centre and turns local +Y to point along facing (UP needs no turn). It
     * then steps 0.8 along the turned axis toward the supporting face.
     */
    private static void translateFromOrientation(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (facing) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            default -> {
            }
        }
        poseStack.translate(0.0F, -0.8F, 0.0F);
    }

    private static int colorIndexForBlock(BlockState state) {
        Block block = state.getBlock();
        if (block == TCBlocks.AIR_CRYSTAL_CLUSTER.get()) return 0;
        if (block == TCBlocks.FIRE_CRYSTAL_CLUSTER.get()) return 1;
        if (block == TCBlocks.WATER_CRYSTAL_CLUSTER.get()) return 2;
        if (block == TCBlocks.EARTH_CRYSTAL_CLUSTER.get()) return 3;
        if (block == TCBlocks.ORDER_CRYSTAL_CLUSTER.get()) return 4;
        if (block == TCBlocks.ENTROPY_CRYSTAL_CLUSTER.get()) return 5;
        // Any other block falls through to 6, the mixed-colour case.
        return 6;
    }

    private static int colorIndexForItem(ItemStack stack) {
        if (stack.is(TCItems.AIR_CRYSTAL_CLUSTER.get())) return 0;
        if (stack.is(TCItems.FIRE_CRYSTAL_CLUSTER.get())) return 1;
        if (stack.is(TCItems.WATER_CRYSTAL_CLUSTER.get())) return 2;
        if (stack.is(TCItems.EARTH_CRYSTAL_CLUSTER.get())) return 3;
        if (stack.is(TCItems.ORDER_CRYSTAL_CLUSTER.get())) return 4;
        if (stack.is(TCItems.ENTROPY_CRYSTAL_CLUSTER.get())) return 5;
        return 6;
    }

    /**
     * In the mixed case, branch 0 gets COLORS[4], branches 1 to 4 get COLORS[0] to COLORS[3], and
     * branch 5 gets COLORS[5].
     */
    private static int colorForBranch(int colorIndex, int branch) {
        if (colorIndex < COLORS.length) {
            return COLORS[colorIndex];
        }
        if (branch == 0) return COLORS[4];
        return branch == 5 ? COLORS[5] : COLORS[branch - 1];
    }

    /**
     * Each channel is scaled by shade*255/220, capped at 255, and made opaque. At shade 0.925, a
     * 0x90 channel (144) becomes 154, while 0xFF would reach about 273 and is capped.
     */
    private static int colorToArgb(int color, float shade) {
        int red = Math.min(255, (int) (((color >> 16) & 0xFF) * shade * 255.0F / 220.0F));
        int green = Math.min(255, (int) (((color >> 8) & 0xFF) * shade * 255.0F / 220.0F));
        int blue = Math.min(255, (int) ((color & 0xFF) * shade * 255.0F / 220.0F));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
