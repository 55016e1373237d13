/*
 * Draws goggles on an entity that wears the item in a Curios slot whose identifier is "head". One
 * humanoid inner-armour model is built the first time it is needed and reused afterwards. On each
 * render it takes its pose from the wearer's model when that model is humanoid, and otherwise
 * copies the head rotation. It then shows only the head and hat parts and draws them with the
 * goggles texture.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public final class RevealingGogglesCurioRenderer implements ICurioRenderer {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/armor/goggles_layer_1.png");
    /**
     * This is built on the first call to model(), not in the constructor, so creating the renderer
     * does not need the client's baked entity models. Every render call shares it.
     */
    private HumanoidModel<LivingEntity> model;

    private HumanoidModel<LivingEntity> model() {
        if (model == null) {
            model = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
            model.setAllVisible(false);
            model.head.visible = true;
            model.hat.visible = true;
        }
        return model;
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int packedLight,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Nothing is drawn for hidden slots or for any slot other than "head".
        if (!slotContext.visible() || !"head".equals(slotContext.identifier())) {
            return;
        }

        HumanoidModel<LivingEntity> goggles = model();
        M parentModel = renderLayerParent.getModel();
        // copyPropertiesTo carries the wearer's part poses and state across so the goggles follow
        // the head. The unchecked cast is needed because the parent is generic over an unknown
        // entity type. For non-humanoid parents, followHeadRotations turns the head and hat to
        // match the entity instead.
        if (parentModel instanceof HumanoidModel<?> humanoidParent) {
            @SuppressWarnings("unchecked")
            HumanoidModel<LivingEntity> rawParent = (HumanoidModel<LivingEntity>) humanoidParent;
            rawParent.copyPropertiesTo(goggles);
        } else {
            ICurioRenderer.followHeadRotations(slotContext.entity(), new ModelPart[]{goggles.head, goggles.hat});
        }
        // Visibility is set again on every call, so only the head and hat layers are drawn
        // whatever state the shared model was left in.
        goggles.setAllVisible(false);
        goggles.head.visible = true;
        goggles.hat.visible = true;

        poseStack.pushPose();
        // The cutout, no-cull armour type draws both faces of the texture's see-through pixels,
        // using the wearer's light.
        goggles.renderToBuffer(poseStack, buffer.getBuffer(RenderType.armorCutoutNoCull(TEXTURE)), packedLight,
                OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
