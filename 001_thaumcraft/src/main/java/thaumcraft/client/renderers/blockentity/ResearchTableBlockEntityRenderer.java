/*
 * Draws the loose contents on top of a research table: a pile of parchment is always drawn, an
 * ink-and-quill set appears when slot 0 holds an item, and a tinted scroll appears when slot 1
 * holds one. Everything is drawn in a frame turned to match the table's FACING value, so the
 * helper methods work in unrotated block coordinates. Quads go through vertex, which gives every
 * vertex white colour, no overlay and an upward normal.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.blocks.ResearchTableBlock;
import thaumcraft.common.research.ResearchNoteData;

public final class ResearchTableBlockEntityRenderer implements BlockEntityRenderer<ResearchTableBlockEntity> {
    private static final ResourceLocation PARCHMENT = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/parchment.png");
    private static final ResourceLocation TABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/restable.png");
    private static final ResourceLocation SCROLL_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/restable2.png");
    private static final ResourceLocation QUILL_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/block/tablequill.png");

    public ResearchTableBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ResearchTableBlockEntity table, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.0F, 0.5F);
        // NORTH and any other value map to 0, so only EAST, SOUTH and WEST turn the model.
        float yaw = switch (table.getBlockState().getValue(ResearchTableBlock.FACING)) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
        // Moving to the block centre before rotating and back afterwards turns the model about the
        // block's vertical centre line rather than its corner.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        renderParchmentPile(poseStack, buffer, packedLight);
        ItemStack tools = table.getItem(0);
        if (!tools.isEmpty()) renderScribingTools(poseStack, buffer, packedLight);
        ItemStack notes = table.getItem(1);
        if (!notes.isEmpty()) {
            ResearchNoteData data = ResearchNoteData.read(notes);
            // Note data that cannot be read gives a grey scroll band (0x999999, each channel 153).
            renderResearchScroll(poseStack, buffer, packedLight, data == null ? 0x999999 : data.color());
        }
        poseStack.popPose();
    }

    private static void renderScribingTools(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer tex = buffer.getBuffer(RenderType.entityCutoutNoCull(TABLE_TEXTURE));
        // Ink pot box from (0.125, 1.0, 0.125) to (0.3125, 1.125, 0.3125), sitting on the table
        // top at y = 1.
        LegacyBlockEntityRenderHelper.renderBox(tex, poseStack.last(), 0.125F, 1.0F, 0.125F, 0.3125F, 1.125F, 0.3125F, 0, 44, 3, 2, 3, 128.0F, 64.0F, packedLight);
        tex = buffer.getBuffer(RenderType.entityCutoutNoCull(QUILL_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // One upright quad from y 1.1 to 1.6 forms the quill; its bottom edge runs from (0.35,
        // 0.67) to (0.2206, 0.187) in x and z.
        vertex(tex, pose, 0.35F, 1.1F, 0.67F, 1.0F, 1.0F, packedLight);
        vertex(tex, pose, 0.2206F, 1.1F, 0.187F, 0.0F, 1.0F, packedLight);
        vertex(tex, pose, 0.2206F, 1.6F, 0.187F, 0.0F, 0.0F, packedLight);
        vertex(tex, pose, 0.35F, 1.6F, 0.67F, 1.0F, 0.0F, packedLight);
    }

    private static void renderResearchScroll(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int color) {
        VertexConsumer tex = buffer.getBuffer(RenderType.entityCutoutNoCull(SCROLL_TEXTURE));
        poseStack.pushPose();
        // The scroll's own push and pop keep this offset and the -22 degree turn away from
        // anything drawn after it.
        poseStack.translate(1.48000002F, 1.06000006F, 0.490000010F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-22.0F));
        LegacyBlockEntityRenderHelper.renderBox(tex, poseStack.last(), -0.25F, -0.0625F, -0.0625F, 0.25F, 0.0625F, 0.0625F, 0, 0, 8, 2, 2, 128.0F, 64.0F, packedLight);
        // Splits the 0xRRGGBB colour into channels; for example 0x999999 gives red, green and blue
        // of 153, which tint only the band box drawn next.
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        LegacyBlockEntityRenderHelper.renderBox(tex, poseStack.last(), 0.08F, -0.075F, -0.075F, 0.155F, 0.075F, 0.075F, 0, 4, 1, 2, 2, 128.0F, 64.0F, packedLight, red, green, blue, 255);
        poseStack.popPose();
    }

    private static void renderParchmentPile(PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer tex = buffer.getBuffer(RenderType.entityTranslucent(PARCHMENT));
        // Six sheets are stacked 0.015 apart from y 1.01 up to 1.085, and their angles repeat as
        // 15, 17, 19, 15, 17, 19 degrees, so the pile looks slightly fanned.
        for (int layer = 0; layer < 6; ++layer) {
            PoseStack.Pose pose = poseStack.last();
            float angle = (15.0F + layer % 3 * 2.0F) * Mth.DEG_TO_RAD;
            float cos = Mth.cos(angle);
            float sin = Mth.sin(angle);
            float y = 1.01F + layer * 0.015F;
            parchmentVertex(tex, pose, 0.0F, 0.0F, cos, sin, y, 0.0F, 0.0F, packedLight);
            parchmentVertex(tex, pose, 0.0F, 1.0F, cos, sin, y, 0.0F, 1.0F, packedLight);
            parchmentVertex(tex, pose, 1.0F, 1.0F, cos, sin, y, 1.0F, 1.0F, packedLight);
            parchmentVertex(tex, pose, 1.0F, 0.0F, cos, sin, y, 1.0F, 0.0F, packedLight);
        }
    }

    private static void parchmentVertex(VertexConsumer tex, PoseStack.Pose pose, float uPos, float vPos, float cos, float sin, float y, float u, float v, int packedLight) {
        // Rotates a 0.5 by 0.6 sheet by the given angle about (0.6, 0.15); for example at 15
        // degrees with uPos 1 and vPos 0, x ≈ 0.6 + 0.483 = 1.083 and z ≈ 0.15 + 0.129 = 0.279.
        float x = 0.6F + 0.5F * uPos * cos - 0.6F * vPos * sin;
        float z = 0.15F + 0.5F * uPos * sin + 0.6F * vPos * cos;
        vertex(tex, pose, x, y, z, u, v, packedLight);
    }

    private static void vertex(VertexConsumer tex, PoseStack.Pose pose, float x, float y, float z, float u, float v, int packedLight) {
        tex.addVertex(pose, x, y, z).setColor(255, 255, 255, 255).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(ResearchTableBlockEntity table) {
        return true;
    }
}
