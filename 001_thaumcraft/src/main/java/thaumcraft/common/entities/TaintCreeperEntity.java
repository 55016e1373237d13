/*
 * A creeper-like tainted mob whose fuse counter rises or falls each tick by a synced state value.
 * When the fuse reaches the fuse time on the server, it infects nearby living things with flux
 * taint and spreads tainted-land biome and taint fibres around itself. Then it removes itself.
 * Falling pushes the fuse forward but never to detonation, and the fuse state is saved with the
 * entity.
 */
package thaumcraft.common.entities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.effects.FluxTaintMobEffect;
import thaumcraft.common.entities.ai.TaintCreeperSwellGoal;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class TaintCreeperEntity extends LegacyThaumcraftMobEntity {
    /**
     * Synced fuse direction; -1 by default, so an idle creeper's fuse drains back toward zero.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(
            TaintCreeperEntity.class,
            EntityDataSerializers.INT);
    /**
     * Set by a lightning strike and saved, but the explosion here does not read it.
     */
    private static final EntityDataAccessor<Boolean> DATA_POWERED = SynchedEntityData.defineId(
            TaintCreeperEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Fuse value from the previous tick, kept so rendering can interpolate between ticks.
     */
    private int lastFuse;
    private int fuse;
    private int fuseTime = 30;
    private int explosionRadius = 3;

    public TaintCreeperEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_CREEPER);
        // All inherited goals and targets are cleared, so only the creeper-style set below drives
        // this mob.
        goalSelector.removeAllGoals((goal) -> true);
        targetSelector.removeAllGoals((goal) -> true);
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new TaintCreeperSwellGoal(this));
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Cat.class, 6.0F, 1.0D, 1.2D));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0D, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, -1);
        builder.define(DATA_POWERED, false);
    }

    public int creeperState() {
        return entityData.get(DATA_STATE);
    }

    public void setCreeperState(int state) {
        entityData.set(DATA_STATE, state);
    }

    public boolean powered() {
        return entityData.get(DATA_POWERED);
    }

    public float flashIntensity(float partialTick) {
        // Interpolates the fuse between ticks and divides by 28, not by fuseTime; for example,
        // lastFuse 10, fuse 12 and partialTick 0.5 give 11/28 ≈ 0.39.
        return (lastFuse + (fuse - lastFuse) * partialTick) / 28.0F;
    }

    public int fuseTicks() {
        return fuse;
    }

    public int fuseTime() {
        return fuseTime;
    }

    public int explosionRadius() {
        return explosionRadius;
    }

    @Override
    public void tick() {
        if (isAlive()) {
            // Saved before the fuse changes, so flashIntensity can blend between the old and new
            // values.
            lastFuse = fuse;
            int state = creeperState();
            // The primed sound plays only when a positive state starts the fuse from zero, not on
            // every tick of the countdown.
            if (state > 0 && fuse == 0) {
                playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.5F);
            }

            // The fuse moves by the state value and is then kept within 0..fuseTime; a -1 state
            // drains it one per tick.
            fuse += state;
            if (fuse < 0) {
                fuse = 0;
            }

            if (fuse >= fuseTime) {
                fuse = fuseTime;
                // The explosion and its world changes run only on the server; the client only
                // tracks the fuse for rendering.
                if (!level().isClientSide && level() instanceof ServerLevel serverLevel) {
                    explodeTaint(serverLevel);
                }
            }
        }

        super.tick();
    }

    private void explodeTaint(ServerLevel level) {
        // Targets are collected before the blast and rechecked for being alive afterwards, so
        // entities the blast kills get no effect. Undead and already-tainted entities within 6
        // blocks are left out.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0D),
                entity -> entity != this && entity.isAlive() && !entity.getType().is(EntityTypeTags.UNDEAD)
                        && !FluxTaintMobEffect.isTainted(entity));
        // A power-1.5 blast at mid-height with interaction NONE, so it deals damage without
        // breaking blocks.
        level.explode(this, getX(), getY() + getBbHeight() / 2.0F, getZ(), 1.5F, Level.ExplosionInteraction.NONE);
        for (LivingEntity target : targets) {
            if (target.isAlive()) {
                target.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 100));
            }
        }
        // Makes ten spread attempts. Each offset is a difference of two random floats times 5,
        // cast to int, giving -4..4 on x and z.
        for (int i = 0; i < 10; ++i) {
            BlockPos target = blockPosition().offset(
                    (int) ((random.nextFloat() - random.nextFloat()) * 5.0F),
                    0,
                    (int) ((random.nextFloat() - random.nextFloat()) * 5.0F));
            // About half the attempts are dropped at random, and columns that are already tainted
            // land are skipped.
            if (!random.nextBoolean() || level.getBiome(target).is(TCBiomes.TAINTED_LAND)) {
                continue;
            }
            ThaumcraftBiomeMutation.setColumn(level, target.getX(), target.getZ(), TCBiomes.TAINTED_LAND);
            // Fibres are placed only on a full-collision block below, into a replaceable space,
            // and only where the fibre block itself allows growth.
            if (level.getBlockState(target.below()).isCollisionShapeFullBlock(level, target.below())
                    && level.getBlockState(target).canBeReplaced()
                    && TaintFibreBlock.canGrowAt(level, target)) {
                level.setBlock(target, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), 3);
            }
        }
        LegacyNetworkEffects.taintBurst(this, 1, 100);
        // Discard removes the creeper without a death, so no death loot drops after exploding.
        discard();
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        boolean result = super.causeFallDamage(fallDistance, damageMultiplier, source);
        // Each block fallen adds 1.5 fuse ticks, capped at fuseTime - 5. For example, a 10-block
        // fall from 0 gives 15, while a 30-block fall stops at 25, so a fall alone never detonates
        // it.
        fuse = Math.min(fuseTime - 5, (int) (fuse + fallDistance * 1.5F));
        return result;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Every melee hit is reported as landed but deals no damage; the creeper harms only
        // through its explosion.
        return true;
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        super.thunderHit(level, bolt);
        entityData.set(DATA_POWERED, true);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        spawnAtLocation(new ItemStack(random.nextBoolean()
                ? TCItems.TAINTED_GOO.get()
                : TCItems.TAINT_TENDRIL.get()));
    }

    @Override
    public float getVoicePitch() {
        return 0.7F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("powered", powered());
        // The fuse time is stored as a short and the radius as a byte, so values outside those
        // ranges would not round-trip.
        compound.putShort("Fuse", (short) fuseTime);
        compound.putByte("ExplosionRadius", (byte) explosionRadius);
        compound.putInt("FuseTicks", fuse);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        entityData.set(DATA_POWERED, compound.getBoolean("powered"));
        // Fuse time and radius are only overwritten when present, so their defaults of 30 and 3
        // remain otherwise; a missing FuseTicks reads as 0.
        if (compound.contains("Fuse")) {
            fuseTime = compound.getShort("Fuse");
        }
        if (compound.contains("ExplosionRadius")) {
            explosionRadius = compound.getByte("ExplosionRadius");
        }
        fuse = compound.getInt("FuseTicks");
    }
}
