/*
 * When eating finishes on the server, adds Poison for 200 ticks and Blindness for 100 ticks, both
 * at the lowest level, then leaves the rest of consumption to the base item.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Nightshade berries feed nothing; eating them poisons and darkens the eater's sight for a while.
 */
public final class NightshadeBerriesItem extends Item {
	public NightshadeBerriesItem(Properties properties) {
		super(properties);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Effects are applied on the server only; the client learns of them through sync.
		if (!level.isClientSide) {
			entity.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
			entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
		}
		return super.finishUsingItem(stack, level, entity);
	}
}
