// Stand-in for Minecraft's ItemInHandRenderer: draws held items and their equip animation (posting NeoForge's hand event); nothing is drawn.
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

    /** Draws the player's hands in first person: NeoForge's hand event for each hand, then nothing (a cancelled hand is not drawn). */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
            net.minecraft.client.player.LocalPlayer player, int packedLight) {
        for (InteractionHand hand : InteractionHand.values()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderHandEvent(
                    hand, poseStack, buffer, packedLight, partialTick, player.getItemInHand(hand)));
        }
    }

    /** Restarts the hand's equip animation, which only drawing shows. */
    public void itemUsed(InteractionHand hand) {
    }
}
