/*
 * Curios ring that, while equipped in a slot with the identifier "ring", puts hidden night vision
 * on a player wearer during each curio tick on the server.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Lumos Ring: keeps night vision on a player wearing it in a ring slot. */
public final class LumosRingItem extends Item implements ICurioItem {
    public LumosRingItem(Properties properties) {
        super(properties);
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        if (!context.entity().level().isClientSide && context.entity() instanceof Player player) {
            // Lasts 260 ticks and is renewed each curio tick, so it stays above the 10-second
            // window where night vision flickers; it is ambient, with no particles or icon.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false, false));
        }
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Any other slot identifier is refused.
        return "ring".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        // Equipping by right-click follows the same slot rule.
        return canEquip(context, stack);
    }
}
