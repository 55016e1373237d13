/*
 * Defines a hostile summoned mob whose health, damage, speed, knockback resistance, sounds and
 * opening freeze all come from a Kind value fixed at construction. Attributes come from the static
 * attributes(Kind) builder, which is separate from the Kind the constructor stores, so both need
 * the same value for stats and behaviour to match. Each melee swing flips a client-synced attack
 * variant between 0 and 1, and that value also picks the piglin glutton's attack sound. Movement
 * and targeting use vanilla goals, and the server AI step adds a spawn freeze and kind-specific
 * sounds.
 */
package thaumcraft.celestial.common.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import thaumcraft.celestial.common.registry.CelestialSounds;

public final class CelestialMinionEntity extends Monster {
    public enum Kind {
        DECEPTOR("minion_deceptor", 10.0D, 1.0D, 0.26D, 0),
        PIGLIN_GLUTTON("minion_piglin_glutton", 10.0D, 1.0D, 0.32D, 0),
        DIMMER_SKELETON("minion_dimmer_skeleton", 50.0D, 1.0D, 0.21D, 60);

        public final String rig;
        public final double health;
        public final double damage;
        public final double speed;
        /**
         * Number of ticks after spawning during which customServerAiStep stops navigation and
         * horizontal motion; DIMMER_SKELETON is held for 60 ticks, three seconds at 20 ticks per
         * second.
         */
        public final int spawnLockTicks;

        Kind(String rig, double health, double damage, double speed, int spawnLockTicks) {
            this.rig = rig;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.spawnLockTicks = spawnLockTicks;
        }
    }

    /**
     * Synced to clients so they can read attackVariant; doHurtTarget toggles it between 0 and 1.
     */
    private static final EntityDataAccessor<Integer> ATTACK_VARIANT =
            SynchedEntityData.defineId(CelestialMinionEntity.class, EntityDataSerializers.INT);

    private final Kind kind;

    public CelestialMinionEntity(EntityType<? extends CelestialMinionEntity> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        // No experience is dropped on death, and setPersistenceRequired keeps the minion from
        // despawning when players move away.
        this.xpReward = 0;
        this.setPersistenceRequired();
    }

    public Kind kind() {
        return this.kind;
    }

    public int attackVariant() {
        return this.entityData.get(ATTACK_VARIANT);
    }

    public static AttributeSupplier.Builder attributes(Kind kind) {
        // Knockback resistance is 0.4 for DECEPTOR and the full 1.0 for the other two kinds, and
        // the follow range of 64 lets targeting reach players up to 64 blocks away.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, kind.health)
                .add(Attributes.ATTACK_DAMAGE, kind.damage)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == Kind.DECEPTOR ? 0.4D : 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_VARIANT, 0);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers win: floating in water comes first, then melee at 1.15x speed
        // beats wandering and looking; the false flag makes the chase stop when the target is out
        // of sight.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt it outranks the default pull toward the nearest visible
        // player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Plays once, on the server AI step that sees tickCount equal to 1.
        if (this.tickCount == 1 && kind == Kind.DIMMER_SKELETON) {
            this.playSound(SoundEvents.SKELETON_AMBIENT, 1.5F, 0.9F);
        }
        // Keep the minion in place for its first spawnLockTicks ticks
        if (this.tickCount <= kind.spawnLockTicks) {
            this.getNavigation().stop();
            // Horizontal velocity is zeroed but vertical velocity is kept, so the minion still
            // falls while frozen.
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
        // A squared horizontal speed above 0.0025 means moving faster than 0.05 blocks per tick,
        // and the modulo limits the step sound to one every 12 ticks.
        if (kind == Kind.PIGLIN_GLUTTON && this.tickCount > kind.spawnLockTicks
                && this.getDeltaMovement().horizontalDistanceSqr() > 0.0025D && this.tickCount % 12 == 0) {
            this.playSound(SoundEvents.PIGLIN_BRUTE_STEP, 0.2F, 1.0F);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The toggle happens before the cue is chosen, so starting from 0 the first attack sets 1
        // and plays atk2, and the next sets 0 and plays atk1.
        this.entityData.set(ATTACK_VARIANT, this.attackVariant() ^ 1);
        if (kind == Kind.PIGLIN_GLUTTON) {
            String cue = this.attackVariant() == 0
                    ? "boss.piglin.piglin_glutton_minion_atk1"
                    : "boss.piglin.piglin_glutton_minion_atk2";
            // Pitch is randomized between 0.8 and 1.2.
            this.playSound(CelestialSounds.get(cue), 0.7F, 0.8F + this.random.nextFloat() * 0.4F);
        } else if (kind == Kind.DIMMER_SKELETON) {
            this.playSound(SoundEvents.SKELETON_HURT, 1.5F, 1.1F);
            this.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.8F, 1.0F);
        }
        // The swing and the sounds above play even if super.doHurtTarget then fails to land the
        // hit.
        this.swing(InteractionHand.MAIN_HAND, true);
        boolean hit = super.doHurtTarget(target);
        // Only a landed skeleton hit launches the target: the look vector's x and z push it away
        // horizontally, with a fixed 1.35 upward boost.
        if (hit && kind == Kind.DIMMER_SKELETON && target instanceof LivingEntity living) {
            living.push(this.getLookAngle().x, 1.35D, this.getLookAngle().z);
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // No idle sound for any kind.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // PIGLIN_GLUTTON gets null here and in getDeathSound, so it makes no hurt or death sound.
        return kind == Kind.DIMMER_SKELETON ? SoundEvents.SKELETON_HURT
                : kind == Kind.DECEPTOR ? SoundEvents.SPIDER_HURT : null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return kind == Kind.DIMMER_SKELETON ? SoundEvents.SKELETON_DEATH
                : kind == Kind.DECEPTOR ? SoundEvents.SPIDER_DEATH : null;
    }

    @Override
    public boolean isPreventingPlayerRest(Player player) {
        // Unconditionally true, so a minion near a bed keeps any player from sleeping whether or
        // not it targets them.
        return true;
    }
}
