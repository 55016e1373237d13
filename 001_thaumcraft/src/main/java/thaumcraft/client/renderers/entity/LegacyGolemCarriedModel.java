/*
 * Draws what a golem carries: a bucket with an optional fluid surface, or an essentia jar holding
 * aspect-colored brine. renderBucket draws a bucket OBJ mesh through LegacyObjPartRenderer and
 * then, when the stack has fluid with a still texture, one tinted quad from the block atlas.
 * renderEssentiaJar draws a brine box and then the jar's lid and core, which are ModelParts baked
 * once per instance. Both routines build their own geometry through the shared vertex helper, and
 * both leave the caller's PoseStack as they found it.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.textures.FluidSpriteCache;
import net.neoforged.neoforge.fluids.FluidStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.renderers.LegacyObjPartRenderer;
import thaumcraft.common.entities.golem.GolemRenderState;

final class LegacyGolemCarriedModel {
    private static final ResourceLocation BUCKET_MODEL = model("bucket.obj");
    private static final ResourceLocation BUCKET_TEXTURE = texture("bucket.png");
    private static final ResourceLocation JAR_TEXTURE = texture("jar.png");
    private static final ResourceLocation BRINE_TEXTURE = texture("jarbrine.png");

    /**
     * Sizes are model pixels, which ModelPart divides by 16: 10 wide and deep and 12 tall, from y
     * -12 to 0, that is -0.75 to 0 blocks. The 0.5-wide brine box therefore fits inside it.
     */
    private final ModelPart jarCore = createPart("core", 0, 0, -5f, -12f, -5f, 10f, 12f, 10f, 0f, 0f, 0f);
    /**
     * The 6x2x6 lid spans y 0..2 and is offset by -14, so it covers y -14 to -12 and sits directly
     * against the core's -12 face.
     */
    private final ModelPart jarLid = createPart("lid", 0, 24, -3f, 0f, -3f, 6f, 2f, 6f, 0f, -14f, 0f);

    void renderBucket(FluidStack fluid, int tankCapacity, PoseStack poseStack, MultiBufferSource buffers,
                      int packedLight) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(BUCKET_TEXTURE));
        LegacyObjPartRenderer.render(BUCKET_MODEL, "Bucket", buffer, poseStack.last(), packedLight,
                255, 255, 255, 255);
        // An empty stack still shows the bucket and only the surface is skipped; a fluid whose
        // client extension has no still texture is skipped the same way.
        if (fluid.isEmpty()) return;

        var fluidType = IClientFluidTypeExtensions.of(fluid.getFluid());
        var texture = fluidType.getStillTexture(fluid);
        if (texture == null) return;

        TextureAtlasSprite sprite = FluidSpriteCache.getSprite(texture);
        int tint = fluidType.getTintColor(fluid);
        // The tint's top byte is alpha. A tint given as plain RGB, such as 0x3F76E4, has alpha 0
        // and would be invisible, so zero is read as fully opaque.
        int alpha = (tint >>> 24) & 0xFF;
        if (alpha == 0) alpha = 255;
        int fluidLight = fluid.getFluid().getFluidType().getLightLevel(fluid);
        // Block light becomes the larger of the surrounding light and the fluid's own emission,
        // and sky light is kept. For example, block light 4 with a fluid emitting 15 packs as
        // block 15.
        int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), fluidLight),
                LightTexture.sky(packedLight));
        poseStack.pushPose();
        // The surface moves along local z by an amount GolemRenderState derives from the fill
        // level and the tank capacity. It is then shrunk to 80%, so the 0.3841 half-width quad
        // ends up about 0.307 on each side.
        poseStack.translate(0f, 0f, GolemRenderState.fluidSurfaceOffset(fluid.getAmount(), tankCapacity));
        poseStack.scale(0.8f, 0.8f, 0.8f);
        // The fluid sprite lives on the block atlas, so the buffer switches away from the bucket
        // texture to the atlas with translucent blending.
        buffer = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        fluidQuad(buffer, poseStack.last(), sprite, tint & 0xFFFFFF, alpha, light);
        poseStack.popPose();
    }

    void renderEssentiaJar(Aspect aspect, int amount, int tankCapacity, PoseStack poseStack,
                           MultiBufferSource buffers, int packedLight) {
        if (aspect != null && amount > 0) {
            float liquid = GolemRenderState.essentiaLiquidHeight(amount, tankCapacity);
            VertexConsumer brine = buffers.getBuffer(RenderType.entityTranslucent(BRINE_TEXTURE));
            // The brine's top is fixed at y -0.0625 and its bottom goes down by the computed
            // height. It takes the aspect color at alpha 176 and the full-bright light 0xF000F0,
            // so it glows whatever packedLight is.
            box(brine, poseStack.last(), -0.25f, -0.0625f - liquid, -0.25f, 0.25f, -0.0625f, 0.25f,
                    aspect.color(), 176, 0xF000F0);
        }

        VertexConsumer jar = buffers.getBuffer(RenderType.entityTranslucent(JAR_TEXTURE));
        // A color of -1 is opaque white in ARGB, which leaves the jar texture untinted.
        jarLid.render(poseStack, jar, packedLight, OverlayTexture.NO_OVERLAY, -1);
        jarCore.render(poseStack, jar, packedLight, OverlayTexture.NO_OVERLAY, -1);
    }

    /**
     * Emits one square in the local z=0 plane with a +z normal. The sprite's full UV rectangle is
     * mapped corner to corner, so the quad shows exactly one atlas tile.
     */
    private static void fluidQuad(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, int color,
                                  int alpha, int light) {
        float radius = 0.3841f;
        vertex(consumer, pose, -radius, radius, 0f, sprite.getU0(), sprite.getV0(), color, alpha, light, 0f, 0f, 1f);
        vertex(consumer, pose, -radius, -radius, 0f, sprite.getU0(), sprite.getV1(), color, alpha, light, 0f, 0f, 1f);
        vertex(consumer, pose, radius, -radius, 0f, sprite.getU1(), sprite.getV1(), color, alpha, light, 0f, 0f, 1f);
        vertex(consumer, pose, radius, radius, 0f, sprite.getU1(), sprite.getV0(), color, alpha, light, 0f, 0f, 1f);
    }

    /**
     * Emits the six faces of the axis-aligned box between the two corners. Each call passes two
     * opposite corners that share one coordinate, along with that face's outward normal, and face
     * uses the normal to know which coordinate stays fixed.
     */
    private static void box(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z0, float x1,
                            float y1, float z1, int color, int alpha, int light) {
        face(consumer, pose, x0, y0, z0, x1, y0, z1, color, alpha, light, 0f, -1f, 0f);
        face(consumer, pose, x0, y1, z1, x1, y1, z0, color, alpha, light, 0f, 1f, 0f);
        face(consumer, pose, x0, y0, z0, x0, y1, z1, color, alpha, light, -1f, 0f, 0f);
        face(consumer, pose, x1, y0, z1, x1, y1, z0, color, alpha, light, 1f, 0f, 0f);
        face(consumer, pose, x1, y0, z0, x0, y1, z0, color, alpha, light, 0f, 0f, -1f);
        face(consumer, pose, x0, y0, z1, x1, y1, z1, color, alpha, light, 0f, 0f, 1f);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose, float x0, float y0, float z0, float x1,
                             float y1, float z1, int color, int alpha, int light, float nx, float ny, float nz) {
        // A y normal means the face lies in a y plane, so its corners step along x first and then
        // along z.
        if (ny != 0f) {
            vertex(consumer, pose, x0, y0, z0, 0f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y0, z0, 1f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y1, z1, 1f, 0f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x0, y1, z1, 0f, 0f, color, alpha, light, nx, ny, nz);
        } else if (nx != 0f) {
            vertex(consumer, pose, x0, y0, z0, 0f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x0, y0, z1, 1f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y1, z1, 1f, 0f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y1, z0, 0f, 0f, color, alpha, light, nx, ny, nz);
        } else {
            // Otherwise the face lies in a z plane and steps along x and then along y. Every face
            // stretches the whole texture from (0,1) to (1,0).
            vertex(consumer, pose, x0, y0, z0, 0f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y0, z0, 1f, 1f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x1, y1, z1, 1f, 0f, color, alpha, light, nx, ny, nz);
            vertex(consumer, pose, x0, y1, z1, 0f, 0f, color, alpha, light, nx, ny, nz);
        }
    }

    /**
     * Splits a 0xRRGGBB color into channels and takes alpha separately, so any top byte in color
     * is ignored. The normal goes through the pose so that it turns with the geometry.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u,
                               float v, int color, int alpha, int light, float nx, float ny, float nz) {
        consumer.addVertex(pose, x, y, z)
                .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Builds a one-cube mesh on a 64x32 texture, bakes it and returns the named child. The mirror
     * flag flips the cube's UV mapping horizontally. Each call makes its own mesh, so the lid and
     * the core share no state.
     */
    private static ModelPart createPart(String name, int textureU, int textureV, float x, float y, float z, float dx,
                                        float dy, float dz, float offsetX, float offsetY, float offsetZ) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(textureU, textureV)
                        .mirror()
                        .addBox(x, y, z, dx, dy, dz),
                PartPose.offset(offsetX, offsetY, offsetZ));
        return LayerDefinition.create(mesh, 64, 32).bakeRoot().getChild(name);
    }

    /**
     * Resolves an OBJ name in the thaumcraft namespace under textures/models/, the same folder
     * that texture uses.
     */
    private static ResourceLocation model(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + name);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + name);
    }
}
