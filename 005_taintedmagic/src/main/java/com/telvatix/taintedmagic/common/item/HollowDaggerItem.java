/*
 * On each server-side hit by a player, the first glass phial in the attacker's inventory becomes
 * one crimson blood phial. Normal sword hit handling then runs.
 */
package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import thaumcraft.common.registry.TCItems;

/**
 * Hollow Dagger. Each hit turns one glass phial from the attacker's inventory into a crimson blood phial.
 */
public final class HollowDaggerItem extends SwordItem {
    public HollowDaggerItem(Properties properties) {
        super(TMToolTiers.HOLLOW, properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide && attacker instanceof Player player) {
            // Slots are scanned in index order, and the break means only one phial is converted
            // per hit.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack phials = player.getInventory().getItem(slot);
                if (!phials.is(TCItems.GLASS_PHIAL.get())) continue;
                phials.shrink(1);
                ItemStack blood = new ItemStack(TMItems.CRIMSON_BLOOD_PHIAL.get());
                // If the inventory cannot take the blood phial, it is dropped at the player
                // instead.
                if (!player.getInventory().add(blood)) player.drop(blood, false);
                break;
            }
        }
        // Runs for every hit, whether or not a phial was found.
        return super.hurtEnemy(stack, target, attacker);
    }
}
