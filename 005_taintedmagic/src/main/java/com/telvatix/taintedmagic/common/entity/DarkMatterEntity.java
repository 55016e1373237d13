/*
 * A gravity-free thrown projectile that bursts on its first hit, damaging and weakening every
 * living entity near it except its owner. Damage, a radius bonus and a corrosive flag are held in
 * synced entity data, so the client sees the same values, and are written to and read from NBT
 * under matching keys. If nothing is hit, the projectile removes itself after 100 ticks.
 */
package com.telvatix.taintedmagic.common.entity;

import com.telvatix.taintedmagic.common.registry.TMEntityTypes;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public final class DarkMatterEntity extends ThrowableProjectile {
	/**
	 * Synced fields: damage dealt to each victim, extra radius steps, and whether victims also
	 * receive wither.
	 */
	private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.defineId(DarkMatterEntity.class,
			EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> ENLARGE = SynchedEntityData.defineId(DarkMatterEntity.class,
			EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> CORROSIVE = SynchedEntityData.defineId(DarkMatterEntity.class,
			EntityDataSerializers.BOOLEAN);

	public DarkMatterEntity(EntityType<? extends DarkMatterEntity> type, Level level) {
		super(type, level);
		// The type-based constructor also disables gravity, so copies created without the owner
		// constructor fly straight too.
		setNoGravity(true);
	}

	public DarkMatterEntity(Level level, LivingEntity owner, float damage, int enlarge, boolean corrosive) {
		super(TMEntityTypes.DARK_MATTER.get(), owner, level);
		entityData.set(DAMAGE, damage);
		// Negative enlarge values are clamped to 0, so a projectile created here has a blast
		// radius of at least 1.5.
		entityData.set(ENLARGE, Math.max(0, enlarge));
		entityData.set(CORROSIVE, corrosive);
		// Spawns just below the owner's eyes; no velocity is set in this constructor.
		setPos(owner.getX(), owner.getEyeY() - 0.15, owner.getZ());
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// Defaults of 16 damage, no enlarge and not corrosive apply until a constructor or saved
		// data overwrites them.
		builder.define(DAMAGE, 16f).define(ENLARGE, 0).define(CORROSIVE, false);
	}

	@Override
	protected double getDefaultGravity() {
		// Zero gravity together with setNoGravity keeps the flight path straight.
		return 0;
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			// Three portal particles per client tick, each drifting at most 0.04 per axis in
			// either direction.
			for (int index = 0; index < 3; index++) {
				level().addParticle(ParticleTypes.PORTAL, getX(), getY(), getZ(),
						(random.nextDouble() - 0.5) * 0.08,
						(random.nextDouble() - 0.5) * 0.08,
						(random.nextDouble() - 0.5) * 0.08);
			}
		}
		// Removed on the first tick where tickCount exceeds 100, about five seconds at 20 ticks
		// per second.
		if (tickCount > 100) discard();
	}

	@Override
	protected void onHit(HitResult hit) {
		super.onHit(hit);
		// On the client, or when the owner is gone or not living, the method returns after
		// super.onHit without a blast.
		if (!(level() instanceof ServerLevel server) || !(getOwner() instanceof LivingEntity owner)) return;
		// Example: enlarge 2 gives 1.5 + 2 × 0.5 = 2.5; inflate grows the box by that on every
		// side, so the area is a box, not a sphere.
		double radius = 1.5 + entityData.get(ENLARGE) * 0.5;
		for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
				entity -> entity != owner && entity.isAlive())) {
			victim.hurt(damageSources().indirectMagic(this, owner), entityData.get(DAMAGE));
			// Amplifier 1 means level II, and 160 ticks is eight seconds; corrosive shots add
			// wither for the same span.
			victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
			if (entityData.get(CORROSIVE)) victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 160, 1));
		}
		// The 50 particles spread in proportion to the radius, so larger blasts look wider.
		server.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY(), getZ(), 50, radius * 0.3, radius * 0.3,
				radius * 0.3, 0.08);
		server.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f,
				2.6f + (random.nextFloat() - random.nextFloat()) * 0.8f);
		discard();
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putFloat("Damage", entityData.get(DAMAGE));
		tag.putInt("Enlarge", entityData.get(ENLARGE));
		tag.putBoolean("Corrosive", entityData.get(CORROSIVE));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// CompoundTag returns 0 or false for missing keys, so a tag lacking them loads zero damage
		// and no enlarge.
		entityData.set(DAMAGE, tag.getFloat("Damage"));
		entityData.set(ENLARGE, tag.getInt("Enlarge"));
		entityData.set(CORROSIVE, tag.getBoolean("Corrosive"));
	}
}
