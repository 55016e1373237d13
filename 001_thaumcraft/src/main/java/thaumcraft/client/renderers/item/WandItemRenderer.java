/*
 * Builds a wand from boxes along a vertical axis at x and z 0.5, with y running from 0 to the
 * wand's length. renderByItem reads rod, cap, sceptre and staff from the stack, sets up the pose,
 * and hands the pose to the tip tracker in first person. It then draws the rod, the bottom cap,
 * and a top cap or sceptre head, with the fitted focus above the top. renderScepterHead draws
 * either the baked silverwood/thaumium head or a wide cap with a ring.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import thaumcraft.client.FirstPersonWandTipTracker;
import thaumcraft.client.renderers.LegacyModelBoxRenderer;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.vis.TCVisHelper;

/**
 * Draws wands, sceptres and staves from their parts: the rod (textured by rod type) with a cap
 * (textured by cap type) at each end; a sceptre gets a larger head, and the silverwood/thaumium
 * sceptre draws its baked base model there instead; staves are half again as long. The fitted
 * focus is drawn above the top cap. While the wand is in use in first person, the top is handed
 * to FirstPersonWandTipTracker so beams start from the drawn tip.
 */
public final class WandItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * The standalone model that renderScepterHead draws as the head of a sceptre with a silverwood
     * rod and thaumium caps.
     */
    public static final ModelResourceLocation SILVERWOOD_THAUMIUM_SCEPTER_BASE_MODEL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "item/silverwood_thaumium_scepter_base"));

    /**
     * Lengths are in block units: a wand is one block long, and a staff is 1.5.
     */
    private static final float ROD_LENGTH = 1.0F;
    private static final float STAFF_LENGTH = 1.5F;
    /**
     * The rod is 1/16 wide; each cap is 3/32 wide and 3/32 long.
     */
    private static final float ROD_HALF_WIDTH = 0.03125F;
    private static final float CAP_HALF_WIDTH = 0.046875F;
    private static final float CAP_LENGTH = 0.09375F;

    public WandItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        // A stack whose item is not a casting wand draws nothing.
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }
        String rod = TCVisHelper.getWandRod(stack, wand.variant());
        String cap = TCVisHelper.getWandCap(stack, wand.variant());
        boolean scepter = TCVisHelper.isScepter(stack, wand.variant());
        float length = wand.isStaff(stack) ? STAFF_LENGTH : ROD_LENGTH;

        poseStack.pushPose();
        // The tuning for this stack is applied first, so it comes outermost, before the GUI turn.
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        if (displayContext == ItemDisplayContext.GUI) {
            // Laid diagonally across the slot, as tools are.
            poseStack.translate(0.5F, 0.5F, 0.5F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0F));
            // Dividing by length makes a wand and a staff both span 0.8 of the slot; a staff
            // scales by 0.8 / 1.5, about 0.53. The translate that follows puts the middle of the
            // wand on the rotation point.
            poseStack.scale(0.8F / length, 0.8F / length, 0.8F / length);
            poseStack.translate(-0.5F, -length / 2.0F, -0.5F);
        }
        // top is where the top cap starts; for a one-block wand it is 1.0 - 0.09375 = 0.90625, and
        // the rod fills the gap from 0.09375 up to top.
        float top = length - CAP_LENGTH;
        // The pose is captured after the tuning and GUI steps but before any box is drawn, so the
        // tracker sees the same frame the tip is drawn in.
        if (displayContext.firstPerson()) {
            FirstPersonWandTipTracker.capture(stack, displayContext, poseStack, length);
        }

        // Only the rod's buffer carries the enchantment glint; the caps and head use a plain
        // buffer.
        VertexConsumer rodConsumer = ItemRenderer.getFoilBufferDirect(buffer, RenderType.entityCutoutNoCull(rodTexture(rod)), false,
                stack.hasFoil());
        PoseStack.Pose pose = poseStack.last();
        LegacyModelBoxRenderer.renderBox(rodConsumer, pose, 0.5F - ROD_HALF_WIDTH, CAP_LENGTH, 0.5F - ROD_HALF_WIDTH,
                0.5F + ROD_HALF_WIDTH, top, 0.5F + ROD_HALF_WIDTH, 0, 0, 2, 14, 2, 16.0F, 16.0F, packedLight);

        VertexConsumer capConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(capTexture(cap)));
        LegacyModelBoxRenderer.renderBox(capConsumer, pose, 0.5F - CAP_HALF_WIDTH, 0.0F, 0.5F - CAP_HALF_WIDTH, 0.5F + CAP_HALF_WIDTH,
                CAP_LENGTH, 0.5F + CAP_HALF_WIDTH, 0, 0, 3, 3, 3, 16.0F, 16.0F, packedLight);
        // A sceptre replaces the plain top cap with its head; the bottom cap is drawn either way.
        if (scepter) {
            renderScepterHead(stack, rod, cap, poseStack, buffer, capConsumer, top, length, packedLight, packedOverlay);
        } else {
            LegacyModelBoxRenderer.renderBox(capConsumer, pose, 0.5F - CAP_HALF_WIDTH, top, 0.5F - CAP_HALF_WIDTH, 0.5F + CAP_HALF_WIDTH,
                    length, 0.5F + CAP_HALF_WIDTH, 0, 0, 3, 3, 3, 16.0F, 16.0F, packedLight);
        }

        // The focus is drawn a sixteenth above the wand's top end, on the rod's axis, at a quarter
        // size, in its own push/pop so the scale stays with it.
        ItemStack focus = wand.getFocus(stack);
        if (!focus.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(0.5F, length + 0.0625F, 0.5F);
            poseStack.scale(0.25F, 0.25F, 0.25F);
            Minecraft.getInstance().getItemRenderer().renderStatic(focus, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack,
                    buffer, Minecraft.getInstance().level, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private static void renderScepterHead(ItemStack stack, String rod, String cap, PoseStack poseStack, MultiBufferSource buffer,
            VertexConsumer capConsumer, float top, float length, int packedLight, int packedOverlay) {
        // Only this rod and cap pair uses the baked head model; every other sceptre gets the boxed
        // head below.
        if ("silverwood".equals(rod) && "thaumium".equals(cap)) {
            BakedModel base = Minecraft.getInstance().getModelManager().getModel(SILVERWOOD_THAUMIUM_SCEPTER_BASE_MODEL);
            poseStack.pushPose();
            // Only y is moved to the top; the baked model's own x and z place it on the axis.
            poseStack.translate(0.0F, top, 0.0F);
            // Each render pass is drawn into a buffer for each of its render types, so layers that
            // need different types each reach the right one.
            for (BakedModel pass : base.getRenderPasses(stack, false)) {
                for (RenderType type : pass.getRenderTypes(stack, false)) {
                    Minecraft.getInstance().getItemRenderer().renderModelLists(pass, stack, packedLight, packedOverlay, poseStack,
                            buffer.getBuffer(type));
                }
            }
            poseStack.popPose();
            return;
        }
        // A sceptre's head is a cap twice as wide, with a ring below it.
        float half = CAP_HALF_WIDTH * 2.0F;
        PoseStack.Pose pose = poseStack.last();
        LegacyModelBoxRenderer.renderBox(capConsumer, pose, 0.5F - half, top, 0.5F - half, 0.5F + half, length, 0.5F + half, 0, 0, 6, 3,
                6, 16.0F, 16.0F, packedLight);
        // The ring is a plain-size cap from top - CAP_LENGTH to top, so it covers the rod's last
        // 3/32 just below the head.
        LegacyModelBoxRenderer.renderBox(capConsumer, pose, 0.5F - CAP_HALF_WIDTH, top - CAP_LENGTH, 0.5F - CAP_HALF_WIDTH,
                0.5F + CAP_HALF_WIDTH, top, 0.5F + CAP_HALF_WIDTH, 0, 0, 3, 3, 3, 16.0F, 16.0F, packedLight);
    }

    /**
     * The rod name goes straight into the texture path, so each rod type needs a texture under
     * that name.
     */
    private static ResourceLocation rodTexture(String rod) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand_rod_" + rod + ".png");
    }

    private static ResourceLocation capTexture(String cap) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/wand_cap_" + cap + ".png");
    }
}
