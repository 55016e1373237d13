/*
 * Implements a flying, fire-immune mob with gravity always off. Server goals pick living targets
 * and handle the beam attack, wandering and looking around. Two synced values, a gazing flag and
 * the beam target's entity id, drive client-only state in tick: tail swing, spine extension,
 * bubble particles and a beam charge counter. Taking damage can return thorns damage to a living
 * attacker and always forces the wander goal to move. Only the gazing flag is saved; the beam
 * target is cleared on load.
 */
package thaumcraft.common.entities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.ai.WatcherBeamGoal;
import thaumcraft.common.entities.ai.WatcherMoveControl;
import thaumcraft.common.entities.ai.WatcherWanderGoal;

public final class WatcherEntity extends LegacyThaumcraftMobEntity {
    private static final EntityDataAccessor<Boolean> DATA_GAZING = SynchedEntityData.defineId(WatcherEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the beam target's entity id; 0 means no target.
     */
    private static final EntityDataAccessor<Integer> DATA_BEAM_TARGET = SynchedEntityData.defineId(WatcherEntity.class, EntityDataSerializers.INT);
    /**
     * Kept as a field so hurt can call forceWander on it.
     */
    private final WatcherWanderGoal wanderGoal;
    /**
     * Client-side count of ticks the current beam has charged, capped at getBeamDuration().
     */
    private int clientBeamTicks;
    /**
     * Previous values are kept alongside current ones so the partial-tick getters can interpolate
     * between frames.
     */
    private float previousTailPhase;
    private float tailPhase;
    private float tailSpeed;
    private float previousSpineExtension;
    private float spineExtension;

    public WatcherEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.WATCHER);
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.moveControl = new WatcherMoveControl(this);
        // Gravity is also switched off again in tick and customServerAiStep.
        this.setNoGravity(true);
        wanderGoal = new WatcherWanderGoal(this);
        this.goalSelector.addGoal(4, new WatcherBeamGoal(this));
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0D));
        this.goalSelector.addGoal(7, wanderGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // A second LookAtPlayerGoal makes watchers look at other watchers within 12 blocks, with a
        // 0.01 chance per tick to start.
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, WatcherEntity.class, 12.0F, 0.01F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Targets any living entity except itself, other watchers included, checking at random
        // with a 1 in 10 chance per tick and requiring line of sight.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, entity -> entity != this));
        this.tailPhase = this.previousTailPhase = random.nextFloat();
        this.xpReward = 10;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GAZING, false);
        builder.define(DATA_BEAM_TARGET, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // A new or cleared beam target restarts the charge from zero on the client.
        if (DATA_BEAM_TARGET.equals(key)) clientBeamTicks = 0;
    }

    @Override
    protected void applySpecializedAttributes() {
        if (getAttribute(Attributes.ARMOR) != null) getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        if (getAttribute(Attributes.FOLLOW_RANGE) != null) getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(16.0D);
        if (getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.0D);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Puts the eye at half the box height, the point the beam starts from.
        return super.getDefaultDimensions(pose).withEyeHeight(getBbHeight() * 0.5F);
    }

    @Override
    public boolean fireImmune() { return true; }

    @Override
    protected SoundEvent getAmbientSound() { return isInWater() ? SoundEvents.GUARDIAN_AMBIENT : SoundEvents.GUARDIAN_AMBIENT_LAND; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return isInWater() ? SoundEvents.GUARDIAN_HURT : SoundEvents.GUARDIAN_HURT_LAND; }

    @Override
    protected SoundEvent getDeathSound() { return isInWater() ? SoundEvents.GUARDIAN_DEATH : SoundEvents.GUARDIAN_DEATH_LAND; }

    public boolean isGazing() { return entityData.get(DATA_GAZING); }

    public void setGazing(boolean gazing) { entityData.set(DATA_GAZING, gazing); }

    public int getBeamDuration() { return 80; }

    public void setBeamTarget(@Nullable LivingEntity target) {
        // Entity ids are only valid while the world runs, so the target is synced as an id and
        // looked up again in getBeamTarget.
        entityData.set(DATA_BEAM_TARGET, target == null ? 0 : target.getId());
        if (target == null) clientBeamTicks = 0;
    }

    public boolean hasBeamTarget() { return entityData.get(DATA_BEAM_TARGET) != 0; }

    public int getBeamTargetId() { return entityData.get(DATA_BEAM_TARGET); }

    @Nullable
    public LivingEntity getBeamTarget() {
        Entity entity = level().getEntity(entityData.get(DATA_BEAM_TARGET));
        // Returns null if the id is 0, unknown to this level, or not a living entity.
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Example: 40 ticks with partial tick 0 give 40/80 = 0.5; the clamp keeps it at most 1.
     */
    public float getBeamProgress(float partialTick) { return Mth.clamp((clientBeamTicks + partialTick) / getBeamDuration(), 0.0F, 1.0F); }

    public float getTailPhase(float partialTick) { return Mth.lerp(partialTick, previousTailPhase, tailPhase); }

    public float getSpineExtension(float partialTick) { return Mth.lerp(partialTick, previousSpineExtension, spineExtension); }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
        // Everything below runs only on the client and affects only animation and particles.
        if (!level().isClientSide) return;
        previousTailPhase = tailPhase;
        // While gazing, a slow tail jumps to speed 4 and then eases 10% per tick toward 0.5;
        // otherwise it eases 20% per tick toward 0.125.
        tailSpeed = isGazing() ? (tailSpeed < 0.5F ? 4.0F : tailSpeed + (0.5F - tailSpeed) * 0.1F)
                : tailSpeed + (0.125F - tailSpeed) * 0.2F;
        tailPhase += tailSpeed;
        previousSpineExtension = spineExtension;
        // Gazing retracts the spine toward 0 at 25% per tick; otherwise it extends toward 1 at 6%
        // per tick.
        spineExtension += ((isGazing() ? 0.0F : 1.0F) - spineExtension) * (isGazing() ? 0.25F : 0.06F);
        if (isGazing()) {
            Vec3 look = getLookAngle();
            for (int i = 0; i < 2; i++) {
                // Bubbles appear 1.5 blocks behind the look direction, spread across the box.
                level().addParticle(ParticleTypes.BUBBLE, getX() + (random.nextDouble() - 0.5D) * getBbWidth() - look.x * 1.5D,
                        getY() + random.nextDouble() * getBbHeight() - look.y * 1.5D,
                        getZ() + (random.nextDouble() - 0.5D) * getBbWidth() - look.z * 1.5D, 0.0D, 0.0D, 0.0D);
            }
        }
        if (hasBeamTarget()) {
            // Counts up only while a target is set and resets to 0 when there is none.
            clientBeamTicks = Math.min(getBeamDuration(), clientBeamTicks + 1);
            LivingEntity target = getBeamTarget();
            if (target != null) {
                getLookControl().setLookAt(target, 90.0F, 90.0F);
                Vec3 start = getEyePosition();
                Vec3 delta = target.getBoundingBox().getCenter().subtract(start);
                double length = delta.length();
                if (length > 0.0001D) {
                    Vec3 direction = delta.scale(1.0D / length);
                    double progress = getBeamProgress(0.0F);
                    // Gaps between bubbles shrink as the beam charges: 1.8 to 3.5 blocks at
                    // progress 0, and 0.8 to 1.5 at progress 1.
                    for (double d = random.nextDouble(); d < length; d += 1.8D - progress + random.nextDouble() * (1.7D - progress)) {
                        Vec3 point = start.add(direction.scale(d));
                        level().addParticle(ParticleTypes.BUBBLE, point.x, point.y, point.z, 0.0D, 0.0D, 0.0D);
                    }
                }
            }
        } else clientBeamTicks = 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        boolean magical = source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC);
        // A living attacker takes 2 thorns damage unless the watcher is gazing or the hit is magic
        // or an explosion.
        if (!isGazing() && !magical && !source.is(DamageTypeTags.IS_EXPLOSION) && attacker instanceof LivingEntity living) {
            living.hurt(damageSources().thorns(this), 2.0F);
            living.playSound(SoundEvents.THORNS_HIT, 0.5F, 1.0F);
        }
        // Runs on every hurt call, even when the parent then rejects the damage.
        wanderGoal.forceWander();
        return super.hurt(source, amount);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Gazing", isGazing());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setGazing(tag.getBoolean("Gazing"));
        // The beam target is not saved; it is cleared because a stored id would not be valid after
        // reload.
        setBeamTarget(null);
    }
}
