/*
 * Draws an infused grain crop as eight quads in a crop-style cross-hatch, textured and tinted by
 * the crop's aspect. The block's age is mapped to a texture stage. The aspect is mapped both to a
 * sprite name through legacyTextureIndex and to an RGB tint. Name and stage together select the
 * block-atlas sprite crop_<aspect>_<stage>. plane then emits four vertices per quad through
 * vertex, each carrying the tint, full alpha, the packed light and a horizontal normal.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.LegacyMachineRenderState;
import thaumic.tinkerer.common.block.InfusedGrainBlock;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;

public final class InfusedGrainBlockEntityRenderer
        implements BlockEntityRenderer<InfusedGrainBlockEntity> {
    /**
     * Indexed by legacyTextureIndex, so the order must match its return values 0 to 6. The last
     * entry serves every non-primal aspect.
     */
    private static final String[] ASPECT_NAMES = {
            "aer",
            "ignis",
            "aqua",
            "terra",
            "ordo",
            "perditio",
            "generic"
    };

    /**
     * The renderer keeps no state, and the context is not used.
     */
    public InfusedGrainBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            InfusedGrainBlockEntity crop,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        int age = crop.getBlockState().getValue(InfusedGrainBlock.AGE);
        int stage = LegacyMachineRenderState.cropStage(age);
        Aspect cropAspect = crop.aspect();
        int aspect = legacyTextureIndex(cropAspect);
        int tint = LegacyMachineRenderState.cropTint(cropAspect);
        // Splits a 0xRRGGBB tint into channels. For example, 0x66CC33 gives red 102, green 204 and
        // blue 51.
        int red = (tint >> 16) & 0xFF;
        int green = (tint >> 8) & 0xFF;
        int blue = tint & 0xFF;

        ResourceLocation texture =
                ResourceLocation.fromNamespaceAndPath(
                        "thaumic_tinkerer",
                        "block/crop_" + ASPECT_NAMES[aspect] + "_" + stage);
        // The sprite comes from the block atlas. Wrapping the buffer remaps the 0 to 1 UVs used in
        // plane onto that sprite's region of the atlas.
        TextureAtlasSprite sprite =
                Minecraft.getInstance()
                        .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(texture);
        VertexConsumer consumer =
                sprite.wrap(buffer.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS)));
        PoseStack.Pose pose = poseStack.last();

        // Planes run from one pixel below the block (-1/16) up to 15/16, so each is a full block
        // tall but shifted down.
        float bottom = -0.0625F;
        float top = 0.9375F;
        // Two crossed pairs of double-sided planes, like a vanilla crop model.
        float innerMin = 0.25F;
        float innerMax = 0.75F;

        // First pair stands at x = 0.25 and spans z 0 to 1. The second quad repeats the first with
        // its corners reversed and the opposite normal, so the face shows from both sides under
        // the culling cutout render type.
        plane(consumer, pose, innerMin, top, 0.0F, innerMin, bottom, 0.0F,
                innerMin, bottom, 1.0F, innerMin, top, 1.0F,
                packedLight, red, green, blue, -1.0F, 0.0F);
        plane(consumer, pose, innerMin, top, 1.0F, innerMin, bottom, 1.0F,
                innerMin, bottom, 0.0F, innerMin, top, 0.0F,
                packedLight, red, green, blue, 1.0F, 0.0F);
        // The same double-sided pair, placed at x = 0.75.
        plane(consumer, pose, innerMax, top, 1.0F, innerMax, bottom, 1.0F,
                innerMax, bottom, 0.0F, innerMax, top, 0.0F,
                packedLight, red, green, blue, 1.0F, 0.0F);
        plane(consumer, pose, innerMax, top, 0.0F, innerMax, bottom, 0.0F,
                innerMax, bottom, 1.0F, innerMax, top, 1.0F,
                packedLight, red, green, blue, -1.0F, 0.0F);
        // The last two pairs lie across the block at z = 0.25 and z = 0.75, spanning x 0 to 1,
        // with normals along z.
        plane(consumer, pose, 0.0F, top, innerMin, 0.0F, bottom, innerMin,
                1.0F, bottom, innerMin, 1.0F, top, innerMin,
                packedLight, red, green, blue, 0.0F, 1.0F);
        plane(consumer, pose, 1.0F, top, innerMin, 1.0F, bottom, innerMin,
                0.0F, bottom, innerMin, 0.0F, top, innerMin,
                packedLight, red, green, blue, 0.0F, -1.0F);
        plane(consumer, pose, 1.0F, top, innerMax, 1.0F, bottom, innerMax,
                0.0F, bottom, innerMax, 0.0F, top, innerMax,
                packedLight, red, green, blue, 0.0F, -1.0F);
        plane(consumer, pose, 0.0F, top, innerMax, 0.0F, bottom, innerMax,
                1.0F, bottom, innerMax, 1.0F, top, innerMax,
                packedLight, red, green, blue, 0.0F, 1.0F);
    }

    /**
     * Compares by identity against the six primal aspects, which get slots 0 to 5. Any other
     * aspect falls to 6, the generic texture.
     */
    public static int legacyTextureIndex(Aspect aspect) {
        if (aspect == Aspect.AIR) return 0;
        if (aspect == Aspect.FIRE) return 1;
        if (aspect == Aspect.WATER) return 2;
        if (aspect == Aspect.EARTH) return 3;
        if (aspect == Aspect.ORDER) return 4;
        if (aspect == Aspect.ENTROPY) return 5;
        return 6;
    }

    private static void plane(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            int light,
            int red,
            int green,
            int blue,
            float normalX,
            float normalZ
    ) {
        // Each plane maps the whole sprite.
        float u0 = 0.0F;
        float u1 = 1.0F;
        float v0 = 0.0F;
        float v1 = 1.0F;
        // Corners go top-start, bottom-start, bottom-end, top-end. This makes v run from 0 at the
        // top edge to 1 at the bottom, and u from 0 on the first edge to 1 on the second.
        vertex(consumer, pose, x0, y0, z0, u0, v0, light, red, green, blue, normalX, normalZ);
        vertex(consumer, pose, x1, y1, z1, u0, v1, light, red, green, blue, normalX, normalZ);
        vertex(consumer, pose, x2, y2, z2, u1, v1, light, red, green, blue, normalX, normalZ);
        vertex(consumer, pose, x3, y3, z3, u1, v0, light, red, green, blue, normalX, normalZ);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int light,
            int red,
            int green,
            int blue,
            float normalX,
            float normalZ
    ) {
        // The normal has no y part because every plane is vertical. It is transformed by the pose
        // together with the position.
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, normalX, 0.0F, normalZ);
    }
}
