/*
 * A short-lived, gravity-free projectile that loses speed every tick and, on hitting another
 * living entity, deals magic damage plus brief weakness, with wither as well when corrosive. Any
 * hit, or 20 ticks passing, removes it. Damage and the corrosive flag live in synced entity data
 * and are saved under the same keys that the dark matter projectile uses.
 */
package com.telvatix.taintedmagic.common.entity;

import com.telvatix.taintedmagic.common.registry.TMEntityTypes;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class DiffusionEntity extends ThrowableProjectile {
	private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(DiffusionEntity.class,
			EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> CORROSIVE = SynchedEntityData.defineId(DiffusionEntity.class,
			EntityDataSerializers.BOOLEAN);

	public DiffusionEntity(EntityType<? extends DiffusionEntity> type, Level level) {
		super(type, level);
		// Gravity is turned off in the type-based constructor as well, so every instance flies
		// without dropping.
		setNoGravity(true);
	}

	public DiffusionEntity(Level level, LivingEntity owner, float damage, boolean corrosive) {
		super(TMEntityTypes.DIFFUSION.get(), owner, level);
		entityData.set(DAMAGE, damage);
		entityData.set(CORROSIVE, corrosive);
		// Starts exactly at eye level; the caller is left to give it velocity.
		setPos(owner.getX(), owner.getEyeY(), owner.getZ());
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// Defaults of 12 damage and not corrosive apply until a constructor or saved data sets
		// them.
		builder.define(DAMAGE, 12f).define(CORROSIVE, false);
	}

	@Override
	protected double getDefaultGravity() {
		return 0;
	}

	@Override
	public void tick() {
		super.tick();
		// Keeping 95% of velocity each tick leaves about 0.95^20 ≈ 0.36 of the starting speed
		// after 20 ticks.
		setDeltaMovement(getDeltaMovement().scale(0.95));
		if (level().isClientSide) {
			// One witch particle per client tick, with no drift, marks the path.
			level().addParticle(ParticleTypes.WITCH, getX(), getY(), getZ(), 0, 0, 0);
		}
		// Removed once tickCount passes 20, roughly one second, which caps its range.
		if (tickCount > 20) discard();
	}

	@Override
	protected void onHit(HitResult hit) {
		// Effects apply only on the server, only for a living entity, and never to the owner.
		if (level() instanceof ServerLevel && hit instanceof EntityHitResult entityHit
				&& entityHit.getEntity() instanceof LivingEntity living && living != getOwner()) {
			living.hurt(damageSources().indirectMagic(this, getOwner()), entityData.get(DAMAGE));
			// Level II weakness for 40 ticks, two seconds; corrosive shots add wither for the same
			// time.
			living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1));
			if (entityData.get(CORROSIVE)) living.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 1));
			discard();
			return;
		}
		// Block hits, non-living entities, the owner and client-side hits all end the projectile
		// without damage.
		discard();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat("Damage", entityData.get(DAMAGE));
		tag.putBoolean("Corrosive", entityData.get(CORROSIVE));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Missing keys read back as 0 and false, so an incomplete tag yields a harmless
		// projectile.
		entityData.set(DAMAGE, tag.getFloat("Damage"));
		entityData.set(CORROSIVE, tag.getBoolean("Corrosive"));
	}
}
