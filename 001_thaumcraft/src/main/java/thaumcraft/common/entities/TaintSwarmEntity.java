/*
 * Runs a flying swarm mob that drops the inherited AI, hovers using its own flight goal and hunts
 * players until it is marked as summoned. A summoned swarm loses health every server tick while it
 * has no live target. Melee hits add Weakness and cancel any knockback the superclass attack
 * applies. The summoned flag and the damage bonus are synced entity data, so clients see them.
 * They are saved as byte tags, and older key names are read back as a fallback.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.ai.TaintSwarmFlightGoal;
import thaumcraft.common.registry.TCItems;

public final class TaintSwarmEntity extends LegacyThaumcraftMobEntity {
    /**
     * Synced flag; when true, the player-target predicate rejects every player and the decay in
     * applySummonedDecay applies.
     */
    private static final EntityDataAccessor<Boolean> DATA_SUMMONED = SynchedEntityData.defineId(
            TaintSwarmEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Extra melee damage on top of the base of 2, never negative once set through setDamageBonus.
     */
    private static final EntityDataAccessor<Integer> DATA_DAMAGE_BONUS = SynchedEntityData.defineId(
            TaintSwarmEntity.class, EntityDataSerializers.INT);

    public TaintSwarmEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_SWARM);
        // Clears every goal registered by the superclass constructor so that only the flight and
        // targeting goals below run.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.setNoGravity(true);
        this.goalSelector.addGoal(1, new TaintSwarmFlightGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The predicate ignores the candidate and only checks the flag, so a summoned swarm never
        // picks a player by proximity but still retaliates through HurtByTargetGoal.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                player -> !this.isSummoned()));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SUMMONED, false);
        builder.define(DATA_DAMAGE_BONUS, 0);
    }

    public boolean isSummoned() {
        return this.entityData.get(DATA_SUMMONED);
    }

    public void setSummoned(boolean summoned) {
        this.entityData.set(DATA_SUMMONED, summoned);
    }

    public int damageBonus() {
        return this.entityData.get(DATA_DAMAGE_BONUS);
    }

    /**
     * Negative input is clamped to 0 in both places, so -2 stores 0 and gives 2.0 damage, while 3
     * gives 5.0 damage.
     */
    public void setDamageBonus(int bonus) {
        this.entityData.set(DATA_DAMAGE_BONUS, Math.max(0, bonus));
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2.0D + Math.max(0, bonus));
        }
    }

    @Override
    protected void applySpecializedAttributes() {
        // Follow range is fixed at 12 blocks, and the damage rebuilds the same 2 + bonus sum that
        // setDamageBonus uses.
        if (this.getAttribute(Attributes.FOLLOW_RANGE) != null) {
            this.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(12.0D);
        }
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2.0D + this.damageBonus());
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Reasserted every tick so the swarm keeps hovering and never builds up fall distance.
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        this.applySummonedDecay();
    }

    /**
     * A summoned swarm without a live target takes 5 generic damage on every server tick, so it
     * dies within a few ticks of losing its target; the return value is whatever hurt reports.
     */
    public boolean applySummonedDecay() {
        if (this.isSummoned() && (this.getTarget() == null || !this.getTarget().isAlive())) {
            return this.hurt(this.damageSources().generic(), 5.0F);
        }
        return false;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Motion is captured before the attack so that it can be restored below, which undoes any
        // knockback the superclass hit applies; it is restored even on a miss.
        Vec3 motion = target.getDeltaMovement();
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // 100 ticks is five seconds of Weakness.
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100));
        }
        target.setDeltaMovement(motion);
        if (hit) {
            // The pitch is randomised between 0.9 and 1.1.
            this.playSound(SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "swarmattack")),
                    0.3F, 0.9F + this.random.nextFloat() * 0.2F);
        }
        return hit;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, boolean hit) {
        super.dropCustomDeathLoot(level, source, hit);
        // Tainted goo drops with a 50% chance, on top of the superclass loot.
        if (this.random.nextBoolean()) {
            this.spawnAtLocation(new ItemStack(TCItems.TAINTED_GOO.get()));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The summoned state is stored as bit value 2 of a flags byte, and the damage bonus is
        // narrowed to a single byte.
        tag.putByte("Flags", (byte) (this.isSummoned() ? 2 : 0));
        tag.putByte("damBonus", (byte) this.damageBonus());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Prefers bit 2 of "Flags" and otherwise reads "Summoned", which defaults to false when it
        // is absent. The bonus goes through setDamageBonus, so the attack attribute is rebuilt and
        // a negative byte becomes 0.
        this.setSummoned(tag.contains("Flags") ? (tag.getByte("Flags") & 2) != 0 : tag.getBoolean("Summoned"));
        this.setDamageBonus(tag.contains("damBonus") ? tag.getByte("damBonus") : tag.getInt("DamageBonus"));
    }
}
