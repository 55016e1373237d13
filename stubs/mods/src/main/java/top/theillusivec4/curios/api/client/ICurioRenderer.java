// Stand-in for Curios' ICurioRenderer: draws an item worn in a curio slot on its wearer's model.
package top.theillusivec4.curios.api.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public interface ICurioRenderer {
    /** Turns the parts with the wearer's head, as its renderer's humanoid model has posed it. */
    static void followHeadRotations(LivingEntity entity, net.minecraft.client.model.geom.ModelPart... parts) {
        if (net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity)
                instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer
                && renderer.getModel() instanceof net.minecraft.client.model.HumanoidModel<?> model) {
            for (net.minecraft.client.model.geom.ModelPart part : parts) {
                part.copyFrom(model.head);
            }
        }
    }

    <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack poseStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffer, int packedLight, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch);
}
