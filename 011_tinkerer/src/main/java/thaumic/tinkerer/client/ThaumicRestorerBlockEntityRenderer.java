/*
 * Draws the restorer block entity in four passes that share one pose stack. The passes are the
 * legacy frame model, the stored item bobbing and spinning, the glass shell, and a spinning sigil
 * quad under it. The model passes run in a mirrored space with Y and Z flipped, matching the
 * legacy model's axes. Repeated scale(1, -1, -1) calls switch between that space and normal
 * orientation, because each such flip undoes the one before it. The item and sigil motion both
 * come from the block entity's animation tick count. All four passes share one light value taken
 * from the brightest neighbouring light.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.LegacyMachineRenderState;
import thaumic.tinkerer.common.block.ThaumicRestorerBlock;
import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;

public final class ThaumicRestorerBlockEntityRenderer
        implements BlockEntityRenderer<ThaumicRestorerBlockEntity> {
    private static final ResourceLocation MODEL = texture("models/legacy/repairer");
    private static final ResourceLocation ACTIVE = texture("misc/repair");
    private static final ResourceLocation INACTIVE = texture("misc/repair_off");
    /**
     * Two fixed render types are built once, one per sigil texture. isRepairing chooses between
     * them each frame.
     */
    private static final RenderType ACTIVE_SIGIL = sigilRenderType("active", ACTIVE);
    private static final RenderType INACTIVE_SIGIL = sigilRenderType("inactive", INACTIVE);

    private final ItemRenderer items;

    public ThaumicRestorerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.items = context.getItemRenderer();
    }

    @Override
    public void render(ThaumicRestorerBlockEntity restorer, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        int ticks = restorer.animationTicks();
        float rotation = legacyRotation(restorer);
        // All passes use this merged light rather than the raw packed light. See exteriorLight for
        // how it is combined.
        int modelLight = exteriorLight(restorer, packedLight);
        poseStack.pushPose();
        // The net effect of these three steps puts the origin at (0.5, 1.5, 0.5) in block space
        // with Y and Z mirrored. After the flip, the local (0.5, 0.5, 0.5) move lands at world
        // (+0.5, -0.5, -0.5) from (0, 2, 1). This matches the placement renderFrame sets up on its
        // own.
        poseStack.translate(0.0F, 2.0F, 1.0F);
        poseStack.scale(1.0F, -1.0F, -1.0F);
        poseStack.translate(0.5F, 0.5F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        renderRawFrame(poseStack, buffer, modelLight);
        // Flips back to normal orientation so the item is drawn upright. The facing rotation stays
        // applied.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        renderItem(restorer, ticks, poseStack, buffer, modelLight, packedOverlay);
        // Re-enters the mirrored space and applies the facing rotation to the current matrix again
        // before drawing the glass.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        renderRawGlass(poseStack, buffer, modelLight);
        // Returns to normal orientation for the sigil quad.
        poseStack.scale(1.0F, -1.0F, -1.0F);
        renderSigil(restorer, ticks, poseStack, buffer, modelLight);
        poseStack.popPose();
    }

    /**
     * Draws the frame by itself with its own push/pop and placement, without the facing rotation,
     * for callers outside render. renderGlass below does the same for the glass shell.
     */
    static void renderFrame(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.5F, 0.5F);
        poseStack.scale(1.0F, -1.0F, -1.0F);
        LegacyTTModels.renderRestorerFrame(poseStack,
                buffer.getBuffer(RenderType.entityTranslucent(MODEL)),
                packedLight);
        poseStack.popPose();
    }

    static void renderGlass(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.5F, 0.5F);
        poseStack.scale(1.0F, -1.0F, -1.0F);
        LegacyTTModels.renderRestorerGlass(poseStack,
                buffer.getBuffer(RenderType.entityTranslucent(MODEL)),
                packedLight);
        poseStack.popPose();
    }

    /**
     * Raw variants draw with whatever pose the caller has already set. They rely on render's
     * transforms.
     */
    private static void renderRawFrame(PoseStack poseStack, MultiBufferSource buffer,
                                       int packedLight) {
        LegacyTTModels.renderRestorerFrame(poseStack,
                buffer.getBuffer(RenderType.entityTranslucent(MODEL)),
                packedLight);
    }

    private static void renderRawGlass(PoseStack poseStack, MultiBufferSource buffer,
                                       int packedLight) {
        LegacyTTModels.renderRestorerGlass(poseStack,
                buffer.getBuffer(RenderType.entityTranslucent(MODEL)),
                packedLight);
    }

    /**
     * Only slot 0 is shown, and an empty slot draws nothing. A single-count copy is rendered. The
     * block position hash is the model seed, so randomised item models stay stable per block.
     */
    private void renderItem(ThaumicRestorerBlockEntity restorer, int ticks, PoseStack poseStack,
                            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack stack = restorer.getItem(0);
        if (stack.isEmpty()) return;

        poseStack.pushPose();
        // Works in half-scale units, so -2.5 moves the item 1.25 blocks along the current Y,
        // offset by the bob value. The next three steps spin the item about its own centre (0.5,
        // 0.5, 1/32) instead of about its corner.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        poseStack.translate(-0.5F, -2.5F + LegacyMachineRenderState.restorerBob(ticks), 0.0F);
        poseStack.translate(0.5F, 0.5F, 0.03125F);
        poseStack.mulPose(Axis.YP.rotationDegrees(LegacyMachineRenderState.restorerSpin(ticks)));
        poseStack.translate(-0.5F, -0.5F, -0.03125F);
        items.renderStatic(stack.copyWithCount(1), ItemDisplayContext.NONE, packedLight,
                packedOverlay, poseStack, buffer, restorer.getLevel(),
                restorer.getBlockPos().hashCode());
        poseStack.popPose();
    }

    private static void renderSigil(ThaumicRestorerBlockEntity restorer, int ticks,
                                    PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // The sigil sits 0.525 below the current origin and spins at the same rate as the item. It
        // is drawn in opaque white, so the texture alone sets its look.
        poseStack.translate(0.0F, -0.525F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(LegacyMachineRenderState.restorerSpin(ticks)));
        VertexConsumer consumer = buffer.getBuffer(restorer.isRepairing()
                ? ACTIVE_SIGIL : INACTIVE_SIGIL);
        TTVisualRenderHelper.horizontalQuad(consumer, poseStack.last(), 0.625F, 0.0F,
                packedLight, 255, 255, 255, 255);
        poseStack.popPose();
    }

    /**
     * Converts the block's FACING property to degrees. The block state must carry FACING,
     * otherwise getValue throws.
     */
    private static float legacyRotation(ThaumicRestorerBlockEntity restorer) {
        return LegacyMachineRenderState.restorerRotation(
                restorer.getBlockState().getValue(ThaumicRestorerBlock.FACING));
    }

    /**
     * Without a level the fallback is returned unchanged. Otherwise block light and sky light are
     * each maximised separately over the six neighbours, and neighbours in unloaded chunks are
     * skipped. Example: a fallback of block 3 and sky 10, one neighbour at block 0 and sky 15, and
     * another at block 12 and sky 0 pack to (12, 15). No single position had that pair.
     */
    static int exteriorLight(ThaumicRestorerBlockEntity restorer, int fallback) {
        if (restorer.getLevel() == null) return fallback;
        int block = LightTexture.block(fallback);
        int sky = LightTexture.sky(fallback);
        BlockPos origin = restorer.getBlockPos();
        for (Direction direction : Direction.values()) {
            BlockPos samplePos = origin.relative(direction);
            if (restorer.getLevel().hasChunkAt(samplePos)) {
                int sample = LevelRenderer.getLightColor(restorer.getLevel(), samplePos);
                block = Math.max(block, LightTexture.block(sample));
                sky = Math.max(sky, LightTexture.sky(sample));
            }
        }
        return LightTexture.pack(block, sky);
    }

    /**
     * A translucent entity render type with no blur or mipmapping and culling disabled, so both
     * faces of the quad show. It writes colour only, so the sigil leaves no depth behind. The
     * sixth argument turns on sorting at upload for correct blending, and the buffer holds 256
     * bytes by default.
     */
    private static RenderType sigilRenderType(String name, ResourceLocation texture) {
        return RenderType.create(
                "thaumic_tinkerer_restorer_sigil_" + name,
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                256,
                false,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(
                                texture, false, false))
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setOverlayState(RenderStateShard.OVERLAY)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false));
    }

    /**
     * Maps a short path such as "misc/repair" to textures/misc/repair.png in this mod's namespace.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
                "textures/" + path + ".png");
    }
}
