/*
 * use acts only while the player rides a LivingEntity; otherwise it passes and does nothing. On
 * the server it applies the speed effect to the mount, takes one durability from the stack in the
 * used hand and starts a one-second cooldown. Both sides return a matching success result, so the
 * hand swings on the client.
 */
package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A riding crop: used while riding a living mount, it spurs the mount on (Speed II for five
 * seconds) for one point of durability.
 */
public final class RidingCropItem extends Item {
    public RidingCropItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(player.getVehicle() instanceof LivingEntity mount)) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            mount.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
            // getSlotForHand maps the used hand to its equipment slot, so breaking the crop
            // empties the right hand.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            // 20 ticks, so the crop can spur the mount at most once per second.
            player.getCooldowns().addCooldown(this, 20);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
