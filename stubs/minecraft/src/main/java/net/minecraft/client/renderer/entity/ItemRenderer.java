// Stand-in for Minecraft's ItemRenderer: finds an item's model and "draws" it (nothing is drawn).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /** The item's inventory model. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Level, entity and seed are ignored, so item model overrides never apply; Minecraft
        // resolves the model's overrides with them.
        return modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay, BakedModel model) {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack poseStack,
            MultiBufferSource buffer, Level level, int seed) {
        renderStatic(null, stack, context, false, poseStack, buffer, level, packedLight, packedOverlay, seed);
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, Level level, int packedLight, int packedOverlay, int seed) {
        if (!stack.isEmpty()) {
            render(stack, context, leftHand, poseStack, buffer, packedLight, packedOverlay, getModel(stack, level, entity, seed));
        }
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int packedLight, int packedOverlay, PoseStack poseStack,
            VertexConsumer consumer) {
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffer, RenderType type, boolean noEntity, boolean withGlint) {
        // withGlint is ignored here; Minecraft layers a glint buffer over this one when it is
        // true.
        return buffer.getBuffer(type);
    }

}
