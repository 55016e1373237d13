/*
 * Draws a warded block's proxy by rendering the stored original block state in its place, so the
 * block looks as it did before it was warded. The state and a light level come from the proxy and
 * go to the vanilla block renderer with no overlay. Nothing is drawn when the state is missing or
 * is air.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.WardedProxyBlockEntity;

/**
 * Draws a warded block as the block it wards: the stored original state, lit with at least the
 * original block's own light.
 */
public final class WardedProxyBlockEntityRenderer implements BlockEntityRenderer<WardedProxyBlockEntity> {
    public WardedProxyBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(WardedProxyBlockEntity proxy, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        BlockState original = proxy.originalState();
        // A missing state and air both mean there is nothing to draw, so the method returns before
        // asking for any buffer.
        if (original == null || original.isAir()) {
            return;
        }
        // The stored light level is multiplied by 16 before it is passed as the floor, so a level
        // of 15 becomes 240 and a level of 0 becomes 0.
        int light = LegacyBlockEntityRenderHelper.atLeastLegacyLight(packedLight, proxy.originalLight() * 16);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(original, poseStack, buffer, light, OverlayTexture.NO_OVERLAY);
    }
}
