/*
 * Draws a thin translucent square on the spawner's top face whose light pulses with game time. The
 * pose is never changed, so the square sits in block coordinates, and nothing else about the
 * spawner affects it.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import thaumcraft.common.blockentities.EldritchCrabSpawnerBlockEntity;

/**
 * Draws the crab spawner's vent: a dark opening on top that glows with a slow purple pulse.
 */
public final class EldritchCrabSpawnerBlockEntityRenderer implements BlockEntityRenderer<EldritchCrabSpawnerBlockEntity> {
    private static final ResourceLocation VENT = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/crab_vent.png");

    public EldritchCrabSpawnerBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(EldritchCrabSpawnerBlockEntity spawner, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // With no level the time stays 0, fixing the glow at 120.
        float ticks = spawner.getLevel() == null ? 0.0F : spawner.getLevel().getGameTime() + partialTick;
        // Ranges from 40 to 200, one cycle about every 94 ticks (2π × 15).
        int glow = (int) (120.0F + Mth.sin(ticks / 15.0F) * 80.0F);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(VENT));
        // A 0.5 by 0.5 square from y 1.0 to 1.001, centred on the top face; purple tint 160, 80,
        // 220, alpha 230.
        LegacyBlockEntityRenderHelper.renderBox(consumer, poseStack.last(), 0.25F, 1.0F, 0.25F, 0.75F, 1.001F, 0.75F, 0, 0, 8, 0, 8,
                16.0F, 16.0F, LegacyBlockEntityRenderHelper.legacyLight(glow), 160, 80, 220, 230);
    }
}
