// Stand-in for Minecraft's ItemInHandRenderer: draws held items and their equip animation; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
    }

    /** Restarts the hand's equip animation, which only drawing shows. */
    public void itemUsed(InteractionHand hand) {
    }
}
