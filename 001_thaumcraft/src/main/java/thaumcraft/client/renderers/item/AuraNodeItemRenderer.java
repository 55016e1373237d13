/*
 * Draws an aura node item as three perpendicular quads. Each quad stacks four coloured aspect
 * sprites under a core sprite chosen by the item's node type. Sprites come from a 32x32 grid in
 * nodes.png: the column is an animation frame taken from the system clock, and the row selects the
 * sprite kind. Vertices go into a private immediate buffer, not the caller's, and that buffer is
 * flushed at the end of each renderByItem. The render types neither test nor write depth, so later
 * quads paint over earlier ones.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.items.AuraNodeItem;

public final class AuraNodeItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation NODES_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/misc/nodes.png");
    /**
     * Width and height of one grid cell in UV space: 32 cells per axis.
     */
    private static final float FRAME = 1.0F / 32.0F;
    /**
     * Divides stored amounts into vis, so 4,000 becomes 40.
     */
    private static final float CENTIVIS = 100.0F;
    /**
     * A fixed packed light (block 14, sky 0) keeps brightness the same everywhere. The caller's
     * packedLight is ignored.
     */
    private static final int LEGACY_NODE_LIGHT = LightTexture.pack(14, 0);
    /**
     * Shared by every instance. Each renderByItem ends with endBatch, so no vertices carry over
     * between calls.
     */
    private static final MultiBufferSource.BufferSource ORDERED_NODE_BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(64 * 1024));
    /**
     * Fixed four-aspect mix for the item, 40 vis each after dividing by CENTIVIS.
     */
    private static final AspectList ITEM_ASPECTS = new AspectList()
            .add(Aspect.AIR, 4_000)
            .add(Aspect.FIRE, 4_000)
            .add(Aspect.EARTH, 4_000)
            .add(Aspect.WATER, 4_000);
    /**
     * Additive blending, for aspects that do not use normal alpha blending and for bright cores.
     */
    private static final RenderType NODE_ADDITIVE = nodeRenderType("thaumcraft_aura_node_item_additive",
            RenderStateShard.LIGHTNING_TRANSPARENCY);
    /**
     * Ordinary alpha blending, for normal-blend aspects and for the DARK and TAINTED cores.
     */
    private static final RenderType NODE_TRANSLUCENT = nodeRenderType("thaumcraft_aura_node_item_translucent",
            RenderStateShard.TRANSLUCENT_TRANSPARENCY);

    public AuraNodeItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        // Player tick count plus partial tick drives a smooth pulse. With no player it is just the
        // partial tick.
        float ticks = (minecraft.player == null ? 0.0F : minecraft.player.tickCount)
                + minecraft.getTimer().getGameTimeDeltaPartialTick(true);

        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        applyContextTransform(displayContext, poseStack);
        // Any item that is not an AuraNodeItem falls back to the NORMAL core.
        NodeType nodeType = stack.getItem() instanceof AuraNodeItem nodeItem ? nodeItem.placedType() : NodeType.NORMAL;

        // The rotations accumulate with no push/pop between them: first the XY plane, then a 90°
        // yaw, then a further 90° about X, giving three crossed planes.
        try {
            renderNodePlane(ticks, nodeType, poseStack, ORDERED_NODE_BUFFERS);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            renderNodePlane(ticks, nodeType, poseStack, ORDERED_NODE_BUFFERS);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            renderNodePlane(ticks, nodeType, poseStack, ORDERED_NODE_BUFFERS);
        } finally {
            // In finally so buffered vertices are drawn and cleared even if a plane throws. This
            // flush is also what makes the quads draw now, in submission order.
            ORDERED_NODE_BUFFERS.endBatch();
        }

        // Popped only after the flush, although the vertices were already transformed when added.
        poseStack.popPose();
    }

    private static void applyContextTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        poseStack.translate(0.5F, 0.5F, 0.5F);
        // GUI and GROUND use 0.48 and every other context uses 0.62.
        float scale = displayContext == ItemDisplayContext.GUI ? 0.48F : 0.62F;
        if (displayContext == ItemDisplayContext.GROUND) {
            scale = 0.48F;
        }
        poseStack.scale(scale, scale, scale);
    }

    private static void renderNodePlane(float ticks, NodeType nodeType, PoseStack poseStack,
            MultiBufferSource buffer) {
        long nanoTime = System.nanoTime();
        // Steps one frame per 40 ms (25 per second), then wraps into 0..31. For example, a
        // nanoTime of 1,000,000,000 gives 25, then 26, then frame 26. floorMod keeps the result
        // non-negative if the int cast overflows.
        int frame = Math.floorMod((int) ((nanoTime / 40_000_000L) + 1L), 32);
        float alpha = 0.5F;
        int count = 0;
        float average = 0.0F;

        // For each aspect (40 vis), the sine gives 0.25..0.75, and each aspect uses a different
        // period 14 - count. The second line maps that to 0.2 + 0.8 × scale, a half-size between
        // 0.4 and 0.8.
        for (Aspect aspect : ITEM_ASPECTS.aspects()) {
            float amountVis = ITEM_ASPECTS.amount(aspect) / CENTIVIS;
            average += amountVis;
            float scale = Mth.sin(ticks / (14.0F - count)) * 0.25F + 0.5F;
            scale = 0.20F + scale * (amountVis / 50.0F);
            // 771 is GL_ONE_MINUS_SRC_ALPHA, i.e. normal alpha blending
            VertexConsumer consumer = buffer.getBuffer(aspect.blend() == 771 ? NODE_TRANSLUCENT : NODE_ADDITIVE);
            // The 0.5 alpha is split across the aspects, 0.125 each with four. They all use row 0
            // and no rotation.
            renderSpriteLayer(consumer, poseStack, frame, 0, scale, alpha / ITEM_ASPECTS.size(), 0.0F, aspect.color());
            count++;
        }

        // The average is 40 here, so coreScale = 0.10 + 40/150 ≈ 0.367.
        average /= ITEM_ASPECTS.size();
        float coreScale = 0.10F + average / 150.0F;
        int coreRow = 1;
        RenderType coreRenderType = NODE_ADDITIVE;
        // Picks the core row per type. DARK and TAINTED switch to translucent blending, and HUNGRY
        // shrinks the core to about 0.275. NORMAL and any other type keep row 1 with additive
        // blending.
        switch (nodeType) {
            case UNSTABLE -> coreRow = 6;
            case DARK -> {
                coreRow = 2;
                coreRenderType = NODE_TRANSLUCENT;
            }
            case TAINTED -> {
                coreRow = 5;
                coreRenderType = NODE_TRANSLUCENT;
            }
            case HUNGRY -> {
                coreRow = 3;
                coreScale *= 0.75F;
            }
            case PURE -> coreRow = 4;
            default -> {
            }
        }

        // The white core is drawn last at the full 0.5 alpha. Without depth testing it lands on
        // top of the aspect layers.
        renderSpriteLayer(buffer.getBuffer(coreRenderType), poseStack, frame, coreRow, coreScale, alpha, 0.0F, 0xFFFFFF);
    }

    private static void renderSpriteLayer(VertexConsumer consumer, PoseStack poseStack, int frame, int row,
            float halfSize, float alpha, float angleRadians, int color) {
        poseStack.pushPose();
        // Converts radians to degrees. Every call in this class passes 0, so no rotation is
        // applied.
        poseStack.mulPose(Axis.ZP.rotationDegrees(angleRadians * 57.295776F));
        float u0 = frame * FRAME;
        float u1 = u0 + FRAME;
        float v0 = row * FRAME;
        float v1 = v0 + FRAME;
        PoseStack.Pose pose = poseStack.last();
        // 0.125 alpha becomes 31. The clamp keeps out-of-range alphas inside 0..255.
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        // The top edge (y = +halfSize) takes v1 and the bottom edge takes v0. Culling is off, so
        // either face shows.
        addVertex(consumer, pose, -halfSize, halfSize, 0.0F, u0, v1, color, alphaInt);
        addVertex(consumer, pose, halfSize, halfSize, 0.0F, u1, v1, color, alphaInt);
        addVertex(consumer, pose, halfSize, -halfSize, 0.0F, u1, v0, color, alphaInt);
        addVertex(consumer, pose, -halfSize, -halfSize, 0.0F, u0, v0, color, alphaInt);
        poseStack.popPose();
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
            float u, float v, int color, int alpha) {
        // Unpacks 0xRRGGBB into channels. The normal is fixed to -Z in the current pose.
        consumer.addVertex(pose, x, y, z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LEGACY_NODE_LIGHT)
                .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    /**
     * Builds a quad render type with a 1536-byte buffer, no crumbling and upload sorting on. It
     * has a blurred, non-mipmapped texture, no depth test and colour-only writes, so depth is
     * neither checked nor written.
     */
    private static RenderType nodeRenderType(String name, RenderStateShard.TransparencyStateShard transparency) {
        return RenderType.create(
                name,
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_SOLID_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(NODES_TEXTURE, true, false))
                        .setTransparencyState(transparency)
                        .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setOverlayState(RenderStateShard.OVERLAY)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false));
    }
}
