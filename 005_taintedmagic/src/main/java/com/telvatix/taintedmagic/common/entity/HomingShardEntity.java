/*
 * On the server, each tick blends the projectile's velocity half-and-half with a fixed-speed aim
 * at its target's mid-height. It then lets the base projectile tick move it and detect hits, so it
 * curves onto a moving target. Strength rides in synched entity data and is saved with the
 * persistent flag, but the target is never saved. A reloaded shard therefore retargets on its next
 * tick if persistent, and is otherwise discarded.
 */
package com.telvatix.taintedmagic.common.entity;

import com.telvatix.taintedmagic.common.registry.TMEntityTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.registry.TCItems;

/**
 * A vis shard that steers toward its target each tick and deals magic damage by its strength. A
 * persistent shard picks a new target nearby when its own is gone; a plain one then vanishes.
 */
public final class HomingShardEntity extends ThrowableProjectile implements ItemSupplier {
	private static final EntityDataAccessor<Integer> STRENGTH = SynchedEntityData.defineId(HomingShardEntity.class,
			EntityDataSerializers.INT);
	private static final double SPEED = 0.5;

	private LivingEntity target;
	private boolean persistent;

	public HomingShardEntity(EntityType<? extends HomingShardEntity> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	/**
	 * A strength of 0 or -3 is stored as 1, and the launch motion aims straight at the target.
	 */
	public HomingShardEntity(Level level, LivingEntity owner, LivingEntity target, int strength, boolean persistent) {
		super(TMEntityTypes.HOMING_SHARD.get(), owner, level);
		setNoGravity(true);
		this.target = target;
		this.persistent = persistent;
		entityData.set(STRENGTH, Math.max(1, strength));
		setDeltaMovement(toward(target));
	}

	public int strength() {
		return entityData.get(STRENGTH);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(STRENGTH, 1);
	}

	@Override
	protected double getDefaultGravity() {
		return 0;
	}

	@Override
	public ItemStack getItem() {
		return new ItemStack(TCItems.BALANCED_SHARD.get());
	}

	@Override
	public void tick() {
		if (!level().isClientSide) {
			// Only a persistent shard looks for a new target once its own is null or dead.
			if ((target == null || !target.isAlive()) && persistent) target = nearestTarget();
			// This also caps the shard's life: it is discarded on the first server tick with
			// tickCount above 200.
			if (target == null || !target.isAlive() || tickCount > 200) {
				discard();
				return;
			}
			// Example: velocity (0.5,0,0) and aim (0,0,0.5) give (0.25,0,0.25), so the shard slows
			// while turning.
			setDeltaMovement(getDeltaMovement().scale(0.5).add(toward(target).scale(0.5)));
		}
		// This runs after steering, so this tick's move and collision use the new motion.
		super.tick();
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		return super.canHitEntity(entity) && entity != getOwner();
	}

	@Override
	protected void onHit(HitResult hit) {
		super.onHit(hit);
		if (level() instanceof ServerLevel && hit instanceof EntityHitResult entityHit
				&& entityHit.getEntity() instanceof LivingEntity victim) {
			// Strength 3 deals 5.0 damage; the shard is the direct source and the owner is the
			// cause.
			victim.hurt(damageSources().indirectMagic(this, getOwner()), 2.0F + strength());
			discard();
		} else if (hit.getType() == HitResult.Type.BLOCK) {
			// A hit on a non-living entity, or any entity hit on the client, removes nothing.
			discard();
		}
	}

	/** The launch or steering motion toward the middle of the target. */
	private Vec3 toward(LivingEntity living) {
		Vec3 aim = new Vec3(living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ())
				.subtract(position());
		// Returning zero avoids normalizing a near-zero vector when the shard sits on the aim
		// point.
		return aim.lengthSqr() < 1.0E-7 ? Vec3.ZERO : aim.normalize().scale(SPEED);
	}

	private LivingEntity nearestTarget() {
		LivingEntity nearest = null;
		// The search covers a cube reaching 16 blocks past the shard's box and skips the owner and
		// dead entities; on equal distance the first one found stays.
		for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(16),
				entity -> entity.isAlive() && entity != getOwner())) {
			if (nearest == null || distanceToSqr(living) < distanceToSqr(nearest)) nearest = living;
		}
		return nearest;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("Strength", strength());
		tag.putBoolean("Persistent", persistent);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		entityData.set(STRENGTH, Math.max(1, tag.getInt("Strength")));
		persistent = tag.getBoolean("Persistent");
	}
}
