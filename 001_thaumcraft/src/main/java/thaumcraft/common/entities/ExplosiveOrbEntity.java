/*
 * Runs a thrown orb that flies with a small gravity value, carrying an explosion strength and a
 * fire flag in synced entity data so the client sees the same values as the server. `configure`
 * sets both values after construction, and the save methods persist them. On the server, a hit
 * first damages any struck entity, then explodes at the orb's position without breaking blocks,
 * then removes the orb. Hitting the orb with a source that has an attacking entity sends it along
 * that entity's look direction. An orb that never hits anything is discarded after 500 ticks.
 */
package thaumcraft.common.entities;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;

public final class ExplosiveOrbEntity extends ThrowableProjectile {
    private static final EntityDataAccessor<Float> DATA_STRENGTH = SynchedEntityData.defineId(ExplosiveOrbEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_ON_FIRE = SynchedEntityData.defineId(ExplosiveOrbEntity.class, EntityDataSerializers.BOOLEAN);

    public ExplosiveOrbEntity(EntityType<? extends ExplosiveOrbEntity> type, Level level) {
        super(type, level);
    }

    public ExplosiveOrbEntity(Level level, LivingEntity owner) {
        super(TCEntityTypes.EXPLOSIVE_ORB.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are used until `configure` runs: strength 1.0 and no fire.
        builder.define(DATA_STRENGTH, 1.0F);
        builder.define(DATA_ON_FIRE, false);
    }

    public void configure(float strength, boolean onFire) {
        // Negative strength is clamped, so `configure(-2, true)` stores 0 and neither hit damage
        // nor explosion power can go below zero.
        entityData.set(DATA_STRENGTH, Math.max(0.0F, strength));
        entityData.set(DATA_ON_FIRE, onFire);
    }

    public float strength() {
        return entityData.get(DATA_STRENGTH);
    }

    public boolean onFire() {
        return entityData.get(DATA_ON_FIRE);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.01D;
    }

    @Override
    public void tick() {
        super.tick();
        // The check is strictly greater than 500, so the orb is removed on its 501st tick.
        if (tickCount > 500) {
            discard();
        } else if (level().isClientSide) {
            // Each offset is the difference of two floats in [0,1) times 0.3, which scatters the
            // trail within ±0.3 of the previous position.
            level().addParticle(TCParticles.FIREBALL_TRAIL.get(), xo + (random.nextFloat() - random.nextFloat()) * 0.3F,
                    yo + (random.nextFloat() - random.nextFloat()) * 0.3F,
                    zo + (random.nextFloat() - random.nextFloat()) * 0.3F, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // Damage and explosion run only on the server; the client stops after the base hit
        // handling.
        if (!(level() instanceof ServerLevel)) {
            return;
        }
        if (hit instanceof EntityHitResult entityHit) {
            // Direct hit damage is 1.5 times the strength, so strength 2 deals 3 damage before the
            // explosion adds its own.
            entityHit.getEntity().hurt(fireballDamage(), strength() * 1.5F);
        }
        // `ExplosionInteraction.NONE` leaves blocks intact, and the stored fire flag decides
        // whether the blast starts fires.
        level().explode(getOwner(), getX(), getY(), getZ(), strength(), onFire(), Level.ExplosionInteraction.NONE);
        discard();
    }

    /** Uses the vanilla fireball damage types; the unattributed one when there is no owner. */
    private DamageSource fireballDamage() {
        Registry<DamageType> registry = level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        Entity owner = getOwner();
        Holder.Reference<DamageType> type = registry.getHolderOrThrow(owner == null
                ? DamageTypes.UNATTRIBUTED_FIREBALL
                : DamageTypes.FIREBALL);
        // The orb is the direct entity, and the causing entity is the owner, or the orb itself
        // when there is no owner.
        return new DamageSource(type, this, owner == null ? this : owner);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        Entity attacker = source.getEntity();
        // Damage with no causing entity, such as environmental damage, neither harms nor redirects
        // the orb.
        if (attacker == null) {
            return false;
        }
        // Velocity is replaced by the attacker's look vector scaled to 0.9, and `hasImpulse` marks
        // the change so the new motion is sent to clients.
        setDeltaMovement(attacker.getLookAngle().scale(0.9D));
        hasImpulse = true;
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Strength", strength());
        tag.putBoolean("OnFire", onFire());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Strength key falls back to 1.0, matching the synced default. Loading goes
        // through `configure`, so the value is clamped again.
        configure(tag.contains("Strength") ? tag.getFloat("Strength") : 1.0F, tag.getBoolean("OnFire"));
    }
}
