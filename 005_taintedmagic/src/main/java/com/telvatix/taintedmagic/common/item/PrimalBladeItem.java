/*
 * A sword that adds Wither II and Weakness II to each target it hits and reports 5 warp. While the
 * player holds use it also draws nearby live entities toward them. use starts the hold, then each
 * server-side use tick gets a push per entity from pullVelocity. It also hurts entities that come
 * very close and slowly repairs the blade.
 */
package com.telvatix.taintedmagic.common.item;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.IWarpingGear;

public final class PrimalBladeItem extends SwordItem implements IWarpingGear {
	/**
	 * Entities are gathered within ATTRACTION_RANGE of the player's bounding box, while
	 * pullVelocity fades its push to zero at ATTRACTION_RANGE + 5, which is 20 blocks.
	 */
	private static final double ATTRACTION_RANGE = 15.0D, DAMAGE_RANGE = 2.0D;
	private static final int DAMAGE_INTERVAL = 10;
	private static final float PULSE_DAMAGE = 3.0F;

	public PrimalBladeItem(Item.Properties properties) {
		super(TMToolTiers.PRIMAL, properties);
	}

	@Override
	public int getWarp(ItemStack stack, Player player) {
		return 5;
	}

	@Override
	public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
		return super.hurtEnemy(stack, target, attacker);
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BLOCK;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// 72000 ticks is an hour at 20 ticks per second, so the hold lasts until the player lets
		// go.
		return 72000;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(player.getItemInHand(hand));
	}

	@Override
	public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
		// Only the server moves and damages entities, so client calls and non-player users return
		// at once.
		if (level.isClientSide || !(user instanceof Player player))
			return;

		Vec3 pullOrigin = player.position().add(0.5D, 0.5D, 0.5D);
		List<Entity> targets = level.getEntities(player, player.getBoundingBox().inflate(ATTRACTION_RANGE),
				Entity::isAlive);

		for (Entity target : targets) {
			Vec3 pull = pullVelocity(pullOrigin, target.position());
			target.push(pull.x, pull.y, pull.z);

			// The tick-count test lets the pulse land only one tick in every DAMAGE_INTERVAL
			// (player ages 0, 10, 20 and so on), and only on entities within 2 blocks.
			if (target.distanceTo(player) < DAMAGE_RANGE && !target.isInvulnerable()
					&& player.tickCount % DAMAGE_INTERVAL == 0)
				target.hurt(player.damageSources().magic(), PULSE_DAMAGE);
		}

		// Restores one durability point every 20 ticks of holding.
		if (stack.isDamaged() && player.tickCount % 20 == 0)
			stack.setDamageValue(stack.getDamageValue() - 1);
	}

	public static Vec3 pullVelocity(Vec3 pullOrigin, Vec3 targetPosition) {
		Vec3 toPlayer = pullOrigin.subtract(targetPosition);
		// The 0.1 floor keeps the divisions below from dividing by zero when the target sits on
		// the pull origin.
		double distance = Math.max(0.1D, toPlayer.length());
		if (distance >= ATTRACTION_RANGE + 5.0D)
			return Vec3.ZERO;

		// For example, at distance 10 the strength is (1 - 10/20)^2 = 0.25. That gives a push of
		// 0.05 per horizontal unit direction and 0.075 vertically, falling quadratically to zero
		// at 20.
		double strength = Math.max(0.0D, 1.0D - distance / (ATTRACTION_RANGE + 5.0D));
		strength *= strength;
		return new Vec3((toPlayer.x / distance) * strength * 0.2D, (toPlayer.y / distance) * strength * 0.3D,
				(toPlayer.z / distance) * strength * 0.2D);
	}
}
