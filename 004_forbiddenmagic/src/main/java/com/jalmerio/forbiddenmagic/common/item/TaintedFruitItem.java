/*
 * On the server, and only when the eater is a player, applies Thaumcraft warp and timed status
 * effects once the item is finished being used. It then hands the stack to the base Item logic to
 * compute the stack returned.
 */
package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.common.registry.TCMobEffects;

/** Eating it gives sticky warp, flux taint and hunger, and sometimes nausea. */
public final class TaintedFruitItem extends Item {
    public TaintedFruitItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Client-side calls and non-player living entities get none of the effects. Only the
        // server-side player is changed.
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            ThaumcraftApiHelper.addStickyWarpToPlayer(player, 1);
            // Each effect lasts 600 ticks, which is 30 seconds at the standard 20 ticks per
            // second.
            player.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 600));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600));
            // nextFloat returns a value in [0, 1), so nausea is added about 40% of the time. For
            // example, a roll of 0.39 adds it and a roll of 0.4 does not.
            if (level.random.nextFloat() < 0.4F) {
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600));
            }
        }
        // Delegating last lets the base Item decide the returned stack after the effects are
        // applied.
        return super.finishUsingItem(stack, level, entity);
    }
}
