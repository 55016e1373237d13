/*
 * Food item: eating it gives the eater regeneration and speed, and on the server adds one point of
 * a random primal aspect to a player's research pool.
 */
package com.telvatix.taintedmagic.common.item;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.research.TCResearchManager;

/** Magic Funguar: eating it grants regeneration, speed and one random primal aspect to the research pool. */
public final class MagicFunguarItem extends Item {
    public MagicFunguarItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Normal eating runs first; its resulting stack is what gets returned.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        // Regeneration II for 3 seconds and Speed III for 5 seconds, for any living eater on
        // either side.
        entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        if (!level.isClientSide && entity instanceof ServerPlayer player) {
            List<Aspect> pool = Aspect.primals();
            // Each primal in the list is equally likely, and exactly one point is added.
            TCResearchManager.addAspectPool(player, pool.get(level.random.nextInt(pool.size())), 1);
        }
        return result;
    }

}
