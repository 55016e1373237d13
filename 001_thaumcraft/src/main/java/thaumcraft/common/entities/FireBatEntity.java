/*
 * Runs a gravity-free hostile bat whose five variant flags (hanging, summoned, explosive, devil,
 * vampire) share one synced byte, alongside an optional owner UUID and a damage bonus. The flags
 * steer targeting, per-tick behaviour, attack outcome, drops and base attributes.
 * `refreshVariantAttributes` recomputes base health and attack damage whenever summoned, devil or
 * the bonus change, and after loading. The owner is kept out of targeting in `setTarget`, in the
 * tick cleanup and in `doHurtTarget`. Non-devil bats explode and vanish when they attack. Devil
 * bats either bite or set the target on fire.
 */
package thaumcraft.common.entities;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.ai.FireBatChargeGoal;
import thaumcraft.common.entities.ai.FireBatHangGoal;
import thaumcraft.common.entities.ai.FireBatRandomFlightGoal;

public final class FireBatEntity extends Monster {
    /**
     * Bits 0 to 4 hold hanging, summoned, explosive, devil and vampire; the default of 1 makes a
     * new bat start hanging.
     */
    private static final EntityDataAccessor<Byte> BAT_FLAGS = SynchedEntityData.defineId(FireBatEntity.class, EntityDataSerializers.BYTE);
    @Nullable private UUID ownerId; private int damageBonus;

    public FireBatEntity(EntityType<? extends FireBatEntity> type, Level level) {
        super(type, level);
        setNoGravity(true); xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These values equal the plain variant produced by `refreshVariantAttributes`: 5 health
        // and 1 attack damage.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 5.0D).add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.FLYING_SPEED, 0.5D).add(Attributes.MOVEMENT_SPEED, 0.35D).add(Attributes.FOLLOW_RANGE, 12.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BAT_FLAGS, (byte) 1); // bit 0: hanging
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so hanging takes precedence over charging, and charging over random
        // flight.
        goalSelector.addGoal(0, new FireBatHangGoal(this));
        goalSelector.addGoal(1, new FireBatChargeGoal(this));
        goalSelector.addGoal(2, new FireBatRandomFlightGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate rejects every candidate for summoned bats, so they never pick a nearby
        // player through this goal.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, target -> !isSummoned()));
    }

    @Override
    public void tick() {
        super.tick();
        LivingEntity target = getTarget();
        // Clears targets that died, were removed, or belong to the owner.
        if (!level().isClientSide && target != null && (!target.isAlive() || target.isRemoved() || isOwner(target))) setTarget(null);

        setNoGravity(true); fallDistance = 0.0F;
        // Water or rain causes 1 point of drowning damage.
        if (isInWaterOrRain()) hurt(damageSources().drown(), 1.0F);
        if (isHanging()) {
            // A hanging bat is frozen and snapped so its box top meets the next block boundary.
            // For example, with a box height of 0.9, a y of 64.3 becomes 64.1.
            setDeltaMovement(0.0D, 0.0D, 0.0D); setPos(getX(), Math.floor(getY()) + 1.0D - getBbHeight(), getZ());
        } else setDeltaMovement(getDeltaMovement().multiply(1.0D, 0.6D, 1.0D));
        // A summoned bat with no target keeps taking generic damage, which wears it down.
        if (isSummoned() && getTarget() == null) hurt(damageSources().generic(), 2.0F);

        if (level().isClientSide) {
            if (!isVampire()) {
                // Smoke and flame appear within ±0.2 of the previous position at mid-height;
                // vampire bats skip them.
                double x = xo + (random.nextFloat() - random.nextFloat()) * 0.2F;
                double y = yo + getBbHeight() * 0.5D + (random.nextFloat() - random.nextFloat()) * 0.2F;
                double z = zo + (random.nextFloat() - random.nextFloat()) * 0.2F;
                level().addParticle(ParticleTypes.SMOKE, x, y, z, 0.0D, 0.0D, 0.0D);
                level().addParticle(ParticleTypes.FLAME, x, y, z, 0.0D, 0.0D, 0.0D);
            }
            if (isExplosive()) level().addParticle(ParticleTypes.WHITE_SMOKE, xo + (random.nextFloat() - random.nextFloat()) * 0.1F,
                    yo + getBbHeight() * 0.5D + (random.nextFloat() - random.nextFloat()) * 0.1F,
                    zo + (random.nextFloat() - random.nextFloat()) * 0.1F, 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only living non-owner targets can be attacked.
        if (!(target instanceof LivingEntity living) || isOwner(living)) return false;
        if (isVampire()) {
            // Amplifier 1 is Regeneration II, lasting 26 ticks; it is given only when the owner
            // has no Regeneration already. The bat also heals 1.
            Player owner = owner(); if (owner != null && !owner.hasEffect(MobEffects.REGENERATION)) owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 26, 1));
            heal(1.0F);
        }
        if (!isDevil()) {
            // Resetting `invulnerableTime` lets the blast hurt a recently hit target. Power is
            // 1.5, plus 0.33 per bonus point for explosive bats, so a bonus of 3 gives 2.49. The
            // bat is then discarded.
            living.invulnerableTime = 0; level().explode(this, getX(), getY(), getZ(), 1.5F + (isExplosive() ? damageBonus * 0.33F : 0.0F), Level.ExplosionInteraction.NONE);
            discard(); return true;
        }
        // Devil bats always bite when they are also vampires; otherwise they choose between biting
        // and burning with even odds.
        if (isVampire() || random.nextBoolean()) {
            Vec3 previousMotion = living.getDeltaMovement();
            // The target's motion is restored after the melee hit, which removes its knockback.
            boolean hurt = super.doHurtTarget(target); living.setDeltaMovement(previousMotion); return hurt;
        }
        // The fire attack deals no direct damage but always reports success.
        living.igniteForSeconds(isSummoned() ? 4.0F : 2.0F);
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire and explosion damage are ignored, including the bat's own blasts.
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.IS_EXPLOSION)) return false;
        // Any other damage wakes a hanging bat on the server, even if the base `hurt` then rejects
        // it.
        if (!level().isClientSide && isHanging()) setHanging(false);
        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Summoned bats drop no gunpowder.
        if (!isSummoned()) spawnAtLocation(Items.GUNPOWDER);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The bonus is written both as byte damBonus, which wraps above 127, and as int
        // DamageBonus.
        super.addAdditionalSaveData(tag); tag.putByte("BatFlags", entityData.get(BAT_FLAGS)); tag.putByte("damBonus", (byte) damageBonus);
        tag.putInt("DamageBonus", damageBonus); if (ownerId != null) tag.putUUID("Owner", ownerId);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag); entityData.set(BAT_FLAGS, tag.getByte("BatFlags"));
        // Loading prefers the int key and falls back to the byte key.
        damageBonus = tag.contains("DamageBonus") ? tag.getInt("DamageBonus") : tag.getByte("damBonus");
        // Flags are loaded directly into the synced data, bypassing the setters, so attributes are
        // refreshed here.
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; refreshVariantAttributes();
    }

    public boolean isHanging() { return flag(0); }
    public void setHanging(boolean value) { setFlag(0, value); }
    public boolean isSummoned() { return flag(1); }
    public void setSummoned(boolean value) { setFlag(1, value); refreshVariantAttributes(); }
    public boolean isExplosive() { return flag(2); }
    public void setExplosive(boolean value) { setFlag(2, value); }
    public boolean isDevil() { return flag(3); }
    /**
     * Health is reset to the new maximum: 15 for devil bats, 5 otherwise.
     */
    public void setDevil(boolean value) { setFlag(3, value); refreshVariantAttributes(); setHealth(getMaxHealth()); }
    public boolean isVampire() { return flag(4); }
    public void setVampire(boolean value) { setFlag(4, value); }
    public int getDamageBonus() { return damageBonus; }
    /**
     * A negative bonus is stored as 0.
     */
    public void setDamageBonus(int damageBonus) { this.damageBonus = Math.max(0, damageBonus); refreshVariantAttributes(); }
    /**
     * If the new owner is the current target, the target is dropped.
     */
    public void setOwner(@Nullable Player owner) { ownerId = owner == null ? null : owner.getUUID(); if (owner != null && getTarget() == owner) setTarget(null); }
    /**
     * Returns null on the client, when no owner is set, or when the server level finds no player
     * with that UUID.
     */
    @Nullable public Player owner() { return ownerId == null || !(level() instanceof ServerLevel server) ? null : server.getPlayerByUUID(ownerId); }
    public boolean isOwner(@Nullable LivingEntity entity) { return entity != null && ownerId != null && ownerId.equals(entity.getUUID()); }
    @Override public void setTarget(@Nullable LivingEntity target) { super.setTarget(isOwner(target) ? null : target); }
    /**
     * For example, flags 0b01001 read as hanging and devil.
     */
    private boolean flag(int bit) { return (entityData.get(BAT_FLAGS) & (1 << bit)) != 0; }
    private void setFlag(int bit, boolean value) { byte flags = entityData.get(BAT_FLAGS); entityData.set(BAT_FLAGS, value ? (byte) (flags | (1 << bit)) : (byte) (flags & ~(1 << bit))); }
    /**
     * Attack damage is 3 plus the bonus for summoned devil bats and 2 plus the bonus for other
     * summoned bats, so a summoned devil with bonus 2 gets 5. Unsummoned bats stay at 1 whatever
     * their bonus.
     */
    private void refreshVariantAttributes() { setBase(Attributes.MAX_HEALTH, isDevil() ? 15.0D : 5.0D); setBase(Attributes.ATTACK_DAMAGE, isSummoned() ? (isDevil() ? 3.0D : 2.0D) + damageBonus : 1.0D); }
    /**
     * An attribute the entity lacks is skipped.
     */
    private void setBase(Holder<Attribute> attribute, double value) { AttributeInstance instance = getAttribute(attribute); if (instance != null) instance.setBaseValue(value); }

    @Override public boolean isPushable() { return false; }
    @Override public boolean isIgnoringBlockTriggers() { return true; }
    /**
     * While hanging, the ambient sound plays only when `nextInt(4)` returns 0, which happens one
     * time in four; the other three times it returns null.
     */
    @Override protected SoundEvent getAmbientSound() { return isHanging() && random.nextInt(4) != 0 ? null : SoundEvents.BAT_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BAT_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.BAT_DEATH; }
    @Override protected float getSoundVolume() { return 0.1F; }
    @Override public float getVoicePitch() { return super.getVoicePitch() * 0.95F; }
}
