/*
 * Draws a growing pod from two box parts built in code. A translucent outer shell is tinted from a
 * base green toward the pod's aspect colour as its age rises. Above age 2 it also draws a
 * full-bright inner core that pulses in size. Both parts scale linearly with the block-state age,
 * and nothing is drawn at age 1 or below.
 */
package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ManaPodBlockEntity;
import thaumcraft.common.blocks.ManaPodBlock;

public final class ManaPodBlockEntityRenderer implements BlockEntityRenderer<ManaPodBlockEntity> {
    /**
     * Inner and outer share texture offset (0, 0) on a 32 by 32 layout but use different texture
     * files.
     */
    private static final ResourceLocation INNER =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/model/manapod_0.png");
    private static final ResourceLocation OUTER =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/model/manapod_2.png");
    private static final int BASE_COLOR = 0x259D75;

    /**
     * Children of a root baked once per renderer instance in the constructor.
     */
    private final ModelPart inner;
    private final ModelPart outer;

    public ManaPodBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart model = createModel();
        this.inner = model.getChild("inner");
        this.outer = model.getChild("outer");
    }

    @Override
    public void render(ManaPodBlockEntity pod, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        int age = pod.getBlockState().getValue(ManaPodBlock.AGE);
        if (age <= 1) {
            return;
        }
        Level level = pod.getLevel();
        // Adding the position hash modulo 100 gives each pod its own phase, so neighbouring pods
        // do not pulse in step. Without a level the time starts from zero plus partialTick.
        float time = (level == null ? 0L : level.getGameTime()) + partialTick + Math.floorMod(pod.getBlockPos().hashCode(), 100);
        // The pulse swings between 0.8 and 1.0 with a period of 16π ticks, about 50 ticks.
        float pulse = Mth.sin(time / 8.0F) * 0.1F + 0.9F;
        poseStack.pushPose();
        // After the 180 degree X flip the boxes' positive model Y points downward, so both parts
        // hang below the point 0.75 up the block.
        poseStack.translate(0.5F, 0.75F, 0.5F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        if (age > 2) {
            poseStack.pushPose();
            poseStack.translate(0.0F, 0.1F, 0.0F);
            // Example: at age 4 the inner scale is 0.5 × pulse, so it ranges from 0.4 to 0.5. It
            // is emissive, and the packed light 0x00F000F0 draws it at full brightness whatever
            // the block light.
            float innerScale = 0.125F * age * pulse;
            poseStack.scale(innerScale, innerScale, innerScale);
            VertexConsumer innerVertices = buffer.getBuffer(RenderType.entityTranslucentEmissive(INNER));
            inner.render(poseStack, innerVertices, 0x00F000F0, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        // The outer shell scale does not pulse. Example: age 4 gives 0.6, so the 9-unit box is
        // 9/16 × 0.6 ≈ 0.34 blocks tall.
        float outerScale = 0.15F * age;
        poseStack.scale(outerScale, outerScale, outerScale);
        VertexConsumer outerVertices = buffer.getBuffer(RenderType.entityTranslucent(OUTER));
        outer.render(poseStack, outerVertices, packedLight, OverlayTexture.NO_OVERLAY, color(age, pod.aspect()));
        poseStack.popPose();
    }

    // Blends the base colour toward the aspect colour as the pod grows.
    private static int color(int age, Aspect aspect) {
        int rgb = BASE_COLOR;
        if (aspect != null) {
            if (age >= 7) {
                rgb = aspect.color();
            } else {
                float weight = Math.max(0, age - 2);
                int br = (BASE_COLOR >> 16) & 255;
                int bg = (BASE_COLOR >> 8) & 255;
                int bb = BASE_COLOR & 255;
                int ar = (aspect.color() >> 16) & 255;
                int ag = (aspect.color() >> 8) & 255;
                int ab = aspect.color() & 255;
                int r = Mth.clamp(Math.round((br + ar * weight) / (weight + 1.0F)), 0, 255);
                int g = Mth.clamp(Math.round((bg + ag * weight) / (weight + 1.0F)), 0, 255);
                int b = Mth.clamp(Math.round((bb + ab * weight) / (weight + 1.0F)), 0, 255);
                rgb = r << 16 | g << 8 | b;
            }
        }
        return 0xE6000000 | rgb;
    }

    /**
     * The inner box is 4×5×4 and the outer 7×9×7, both centred on X and Z and starting at Y 0 with
     * no pose offset. The outer box therefore fully encloses the inner one at equal scale.
     */
    private static ModelPart createModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("inner", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 5.0F, 4.0F), PartPose.ZERO);
        root.addOrReplaceChild("outer", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-3.5F, 0.0F, -3.5F, 7.0F, 9.0F, 7.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32).bakeRoot();
    }
}
