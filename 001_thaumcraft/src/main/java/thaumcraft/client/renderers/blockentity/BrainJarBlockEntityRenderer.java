package thaumcraft.client.renderers.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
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
import net.minecraft.resources.ResourceLocation;

import thaumcraft.common.blockentities.BrainJarBlockEntity;

/**
 * Draws the brain floating in a brain jar, turned toward the nearest player and bobbing (both
 * tracked by the block entity). createBrain is the shared brain model, also used by the jar item
 * renderer and by other parts.
 */
public final class BrainJarBlockEntityRenderer implements BlockEntityRenderer<BrainJarBlockEntity> {
    private static final ResourceLocation BRAIN = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/brain2.png");

    private final ModelPart brain = createBrain();

    public BrainJarBlockEntityRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    /** Two hemispheres over a brain stem, in the 64x32 brain texture. */
    public static ModelPart createBrain() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("left", CubeListBuilder.create().texOffs(0, 0).addBox(0.0F, -8.0F, -6.0F, 4.0F, 8.0F, 12.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("right", CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -6.0F, 4.0F, 8.0F, 12.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("stem", CubeListBuilder.create().texOffs(0, 20).addBox(-1.0F, 0.0F, 1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32).bakeRoot();
    }

    @Override
    public void render(BrainJarBlockEntity jar, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F + jar.bob(partialTick), 0.5F);
        poseStack.mulPose(Axis.YP.rotation(jar.rotation(partialTick)));
        // The model is built Y-down like an entity model, so it is flipped upright and scaled to
        // fit inside the glass.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        poseStack.scale(0.4F, 0.4F, 0.4F);
        brain.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(BRAIN)), packedLight, packedOverlay);
        poseStack.popPose();
    }
}
