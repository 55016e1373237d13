/*
 * Draws the arcane workbench item as a six-box entity model with the worktable texture.
 * renderByItem skips any other stack. For a workbench it applies per-stack tuning, then block-item
 * transforms about the block centre, then an upright flip, and draws the model that the
 * constructor baked once. One push/pop pair wraps the whole draw, so the caller's pose stack comes
 * back unchanged.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.registry.TCItems;

public final class ArcaneWorkbenchItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * The UV offsets in createModel assume this sheet is laid out at 128x64.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/models/worktable.png");

    /**
     * Baked once per renderer instance and reused every frame, so geometry changes in createModel
     * need a new instance to show up.
     */
    private final ModelPart model;

    public ArcaneWorkbenchItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.model = createModel();
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Returns before pushPose, so an ignored stack leaves the pose stack untouched.
        if (!stack.is(TCItems.ARCANE_WORKBENCH.get())) {
            return;
        }

        poseStack.pushPose();
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        // Centring first makes the context transforms rotate and scale about the middle of the
        // block instead of its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        LegacyBlockItemTransforms.apply(displayContext, poseStack);
        // The boxes span model y 0 to 1 block with y growing downwards. The X flip maps y to -y
        // and this translate, which applies after the flip, shifts the result by 0.5. Traced
        // through, y 0..1 becomes 0.5..-0.5, so the top slab (0..0.5) ends up on the upper half,
        // centred on the origin.
        poseStack.translate(0.0F, 0.5F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
        // No-cull keeps inner faces visible, and cutout discards fully transparent texels.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.render(poseStack, consumer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static ModelPart createModel() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The pivot at x and z -8 with a 16-pixel box centres each slab horizontally. Top fills y
        // 0..8 and base fills y 12..16.
        add(root, "top", 0, 0, 0.0F, 0.0F, 0.0F, 16.0F, 8.0F, 16.0F, -8.0F, 0.0F, -8.0F);
        add(root, "base", 0, 32, 0.0F, 0.0F, 0.0F, 16.0F, 4.0F, 16.0F, -8.0F, 12.0F, -8.0F);
        // The four legs are 4-pixel cubes at the corners (x and z each -7..-3 or 3..7). They fill
        // the y 8..12 gap between top and base and share one texture offset.
        add(root, "leg_1", 72, 0, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 4.0F, 3.0F, 8.0F, -7.0F);
        add(root, "leg_2", 72, 0, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 4.0F, -7.0F, 8.0F, 3.0F);
        add(root, "leg_3", 72, 0, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 4.0F, 3.0F, 8.0F, 3.0F);
        add(root, "leg_4", 72, 0, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 4.0F, -7.0F, 8.0F, -7.0F);
        // 128x64 must match the texture size, or every UV offset above lands on the wrong texels.
        return LayerDefinition.create(mesh, 128, 64).bakeRoot();
    }

    /**
     * Each box starts at the part's local origin and is placed only by its pivot offset. mirror()
     * flips the box's UVs horizontally for every part.
     */
    private static void add(PartDefinition root, String name, int textureX, int textureY, float x, float y, float z,
            float width, float height, float depth, float pivotX, float pivotY, float pivotZ) {
        root.addOrReplaceChild(name, CubeListBuilder.create()
                        .texOffs(textureX, textureY)
                        .mirror()
                        .addBox(x, y, z, width, height, depth),
                PartPose.offset(pivotX, pivotY, pivotZ));
    }
}
