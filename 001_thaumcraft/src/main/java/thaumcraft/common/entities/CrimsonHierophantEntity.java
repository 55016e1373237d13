/*
 * Runs a boss mob whose combat is a server-side state machine driven from customServerAiStep. Each
 * tick it counts cooldowns down, advances the blood phases (minions, health-based phase changes,
 * energy orbs), and then advances whichever timed action is running. Actions are checked in a
 * fixed order: summon, ultimate, post-summon dive, void shift, lunge or aerial strike, dodge, hurt
 * pose, heavy pose, slash pose. When none is running it picks a new action from the squared
 * distance to the target. Combat state, blade flag, summon ticks, state ticks and a moving flag
 * are copied into synched entity data for animation, and every timer is saved to and restored from
 * NBT.
 */
package thaumcraft.common.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.world.VoidRiftServerEffects;

/**
 * Health thresholds of 75%, 50% and 25% raise battlePhase from 1 up to 4. Each phase adds minions,
 * orb attacks and, in phase 4, doubled damage with debuffs. Below half health the boss counts as
 * bloodied, which shortens most cooldowns.
 */
public class CrimsonHierophantEntity extends Monster {
    /**
     * Codes stored in DATA_COMBAT_STATE. setCombatState restarts the state tick counter only when
     * the code changes, so each value marks one continuous pose.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUMMONING = 1;
    public static final int STATE_COMBAT_IDLE = 2;
    public static final int STATE_SLASH = 3;
    public static final int STATE_LUNGE = 4;
    public static final int STATE_HEAVY = 5;
    public static final int STATE_HURT = 6;
    public static final int STATE_DODGE = 7;
    public static final int STATE_VOID_SHIFT = 8;
    public static final int STATE_VOID_STRIKE = 9;
    public static final int STATE_ULTIMATE = 10;

    /**
     * Server-written mirrors of the boss's private fields, read back through the public getters.
     * readAdditionalSaveData sets them again so a reloaded boss shows its saved pose.
     */
    private static final EntityDataAccessor<Integer> DATA_COMBAT_STATE =
            SynchedEntityData.defineId(CrimsonHierophantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_BLADE_SUMMONED =
            SynchedEntityData.defineId(CrimsonHierophantEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_SUMMON_TICKS =
            SynchedEntityData.defineId(CrimsonHierophantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE_TICKS =
            SynchedEntityData.defineId(CrimsonHierophantEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_MOVING_ANIMATION =
            SynchedEntityData.defineId(CrimsonHierophantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The summon lasts 136 ticks. The rift fires once getSummonProgress reaches 0.32, which is
     * when summonTicks is 92 before its decrement (the 45th tick of the summon).
     */
    private static final int SUMMON_TOTAL_TICKS = 136;
    /**
     * The blade is equipped once summonTicks, after its decrement, is 6 or lower, so it appears 6
     * ticks before the summon ends.
     */
    private static final int SWORD_EQUIP_REMAINING_TICKS = 6;
    private static final int LUNGE_TOTAL_TICKS = 14;
    private static final int VOID_STRIKE_TOTAL_TICKS = 18;
    private static final int SLASH_POSE_TICKS = 12;
    private static final int HEAVY_POSE_TICKS = 20;
    private static final int HURT_POSE_TICKS = 10;
    private static final int DODGE_TOTAL_TICKS = 10;
    private static final int VOID_SHIFT_TOTAL_TICKS = 14;
    /**
     * Ticks the boss hovers, with navigation stopped, between the end of the summon and the
     * teleporting dive at the target.
     */
    private static final int POST_SUMMON_DIVE_DELAY_TICKS = 4;
    /**
     * Timeline of the ultimate, counted as elapsed ticks. Rifts open at 36 and blades fire at 116.
     * The volley damage lands 14 ticks after the blades fire, at 130. At 146 the timer reaches
     * zero and the boss starts an aerial strike.
     */
    private static final int ULTIMATE_TOTAL_TICKS = 146;
    private static final int ULTIMATE_RIFT_OPEN_ELAPSED_TICKS = 36;
    private static final int ULTIMATE_BLADE_FIRE_ELAPSED_TICKS = 116;
    private static final int ULTIMATE_BLADE_COUNT = 14;
    /**
     * Replenish intervals for support minions in ticks: 2400 is two minutes and 1800 is ninety
     * seconds at the standard 20 ticks per second. They are only used once battlePhase is 3 or
     * more.
     */
    private static final int SUPPORT_COOLDOWN_PHASE_THREE = 2400;
    private static final int SUPPORT_COOLDOWN_PHASE_FOUR = 1800;
    /**
     * Base gaps between single orbs and between orb volleys. Phase 4 shortens them to 38 and 155
     * ticks.
     */
    private static final int BLOOD_ORB_COOLDOWN = 56;
    private static final int BLOOD_ORB_VOLLEY_COOLDOWN = 210;
    /**
     * ensureSergeants keeps this many sergeants alive from phase 1 onward, replacing any that drop
     * out of sergeantIds.
     */
    private static final int SERGEANT_COUNT = 2;

    /**
     * Progress is set from health on every server AI step. Players join the bar when they start
     * tracking the boss and leave it when they stop.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.thaumcraft.crimson_hierophant"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_20
    );
    /**
     * One start point per ultimate blade. openUltimateRifts fills these, fireUltimateBladeVolley
     * reads them, and beginUltimate clears them. They are saved by index so that partly filled
     * arrays round-trip.
     */
    private final Vec3[] ultimateBladeStarts = new Vec3[ULTIMATE_BLADE_COUNT];

    /**
     * Minions are tracked by UUID rather than by reference. pruneMinionList drops any id that no
     * longer resolves to a living Mob, and the list sizes are then checked against the caps.
     */
    private final ArrayList<UUID> sergeantIds = new ArrayList<>();
    private final ArrayList<UUID> knightIds = new ArrayList<>();
    private final ArrayList<UUID> cultistIds = new ArrayList<>();
    /**
     * Server-side truth for whether the blade is out. setBladeSummoned keeps it and
     * DATA_BLADE_SUMMONED equal.
     */
    private boolean bladeSummoned;
    /**
     * Ranges from 1 to 4 and only rises. The phase-entry checks use "<" so that each phase is
     * entered once.
     */
    private int battlePhase = 1;
    /**
     * Starts counting from spawn, but it has no effect until phase 3. enterPhaseTwo and
     * enterPhaseThree both reset it.
     */
    private int supportCooldown = SUPPORT_COOLDOWN_PHASE_THREE;
    private int orbCooldown = BLOOD_ORB_COOLDOWN;
    private int orbVolleyCooldown = BLOOD_ORB_VOLLEY_COOLDOWN;
    private int summonTicks;
    private int slashPoseTicks;
    private int heavyPoseTicks;
    private int hurtPoseTicks;
    private int dodgeTicks;
    private int lungeTicks;
    /**
     * Opening cooldowns for a fresh boss. readAdditionalSaveData falls back to these same values
     * when a key is absent.
     */
    private int lungeCooldown = 55;
    private int dodgeCooldown = 35;
    private int voidStrikeCooldown = 85;
    private int ultimateCooldown = 210;
    private int voidShiftTicks;
    private int ultimateTicks;
    private int ultimateBladeShots;
    private int ultimateVolleyDamageTicks;
    private int postSummonDiveTicks;
    private int slashFxCooldown;
    /**
     * Counts server ticks spent in the current combat state. customServerAiStep increments it and
     * setCombatState zeroes it on a state change.
     */
    private int stateTicks;
    /**
     * Ground height recorded when the summon starts. tickSummon steers the hover height relative
     * to it, so the lift does not compound as the boss rises.
     */
    private double summonGroundY;
    private double ultimateGroundY;
    /**
     * One-shot guards for the summon rift and for the ultimate's rifts and blades. Without them,
     * the elapsed-tick checks (which use ">=") would repeat the event on every later tick.
     */
    private boolean summonRiftTriggered;
    private boolean ultimateRiftsOpened;
    private boolean ultimateBladesFired;
    /**
     * Set on the first contact of a lunge or aerial strike, so each flight deals at most one hit.
     */
    private boolean lungeHit;
    private boolean voidStrikeHit;
    /**
     * Marks the current lunge flight as an aerial or void strike, so tickLunge uses the larger
     * reach and damage. beginAerialStrike sets it and beginLunge clears it.
     */
    private boolean voidStrikeActive;

    /**
     * The boss is persistent and darkens the screen of players on its boss bar. Killing it gives
     * 32 experience.
     */
    public CrimsonHierophantEntity(EntityType<? extends CrimsonHierophantEntity> type, Level level) {
        super(type, level);
        this.xpReward = 32;
        this.setPersistenceRequired();
        this.bossEvent.setDarkenScreen(true);
    }

    /**
     * Together with setPersistenceRequired, this keeps the boss loaded in the world however far
     * the players go.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * With 180 max health, the phase thresholds fall at 135, 90 and 45 health, and isBloodied
     * holds at 90 or below.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.15)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 38.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.65);
    }

    /**
     * A fresh boss starts idle, bladeless, with no summon in progress and no movement flag.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_COMBAT_STATE, STATE_IDLE);
        builder.define(DATA_BLADE_SUMMONED, false);
        builder.define(DATA_SUMMON_TICKS, 0);
        builder.define(DATA_STATE_TICKS, 0);
        builder.define(DATA_MOVING_ANIMATION, false);
    }

    /**
     * The melee goal and the wander goal both refuse to run during cinematic actions. Targeting
     * prefers whoever hurt the boss, then the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new HierophantMeleeGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7) {
            @Override
            public boolean canUse() {
                return !CrimsonHierophantEntity.this.isCinematicLocked() && super.canUse();
            }
        });
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The boss spawns empty-handed and gets its sword only through the summon. A zero drop chance
     * means the main-hand item is not dropped.
     */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    /**
     * The order of the steps matters. Cooldowns and the blood phases run every tick before any
     * action, so minions and phases keep advancing even during the summon or the ultimate.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clamped so the bar cannot report a fraction below zero.
        this.bossEvent.setProgress(Math.max(0.0f, this.getHealth() / this.getMaxHealth()));

        // Incremented before any state change this tick. If setCombatState switches state later in
        // the same step, the counter ends the tick at 0.
        this.stateTicks++;
        this.entityData.set(DATA_STATE_TICKS, this.stateTicks);
        this.entityData.set(DATA_MOVING_ANIMATION, this.isMovingOnServer());

        // Each cooldown stops at zero, so "<= 0" below means the ability is ready.
        if (this.lungeCooldown > 0) {
            this.lungeCooldown--;
        }
        if (this.dodgeCooldown > 0) {
            this.dodgeCooldown--;
        }
        if (this.voidStrikeCooldown > 0) {
            this.voidStrikeCooldown--;
        }
        if (this.ultimateCooldown > 0) {
            this.ultimateCooldown--;
        }
        if (this.slashFxCooldown > 0) {
            this.slashFxCooldown--;
        }
        if (this.supportCooldown > 0) {
            this.supportCooldown--;
        }
        if (this.orbCooldown > 0) {
            this.orbCooldown--;
        }
        if (this.orbVolleyCooldown > 0) {
            this.orbVolleyCooldown--;
        }

        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 30.0f, 30.0f);
            // The summon starts the first time a living target exists while the boss has no blade
            // and no summon running. Once the blade is out this branch cannot fire again.
            if (!this.bladeSummoned && this.summonTicks <= 0) {
                this.beginSummon(target);
            }
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            this.tickBloodPhases(serverLevel, target);
        }

        // Each running timer returns early, so only one action advances per tick. The order sets
        // priority: a running summon, for instance, blocks every other action.
        if (this.summonTicks > 0) {
            this.tickSummon(target);
            return;
        }

        if (this.ultimateTicks > 0) {
            this.tickUltimate(target);
            return;
        }

        // After the 4-tick pause the dive starts only if the target is still alive. Otherwise the
        // counter simply runs out, and normal action selection resumes on the next tick.
        if (this.postSummonDiveTicks > 0) {
            this.getNavigation().stop();
            this.postSummonDiveTicks--;
            if (this.postSummonDiveTicks <= 0 && target != null && target.isAlive()) {
                this.beginPostSummonDive(target);
            }
            return;
        }

        if (this.voidShiftTicks > 0) {
            this.tickVoidShift(target);
            return;
        }

        if (this.lungeTicks > 0) {
            this.tickLunge(target);
            return;
        }

        if (this.dodgeTicks > 0) {
            this.tickDodge();
            return;
        }

        // The hurt pose is held for its full duration. When it ends, the state returns to combat
        // idle or idle depending on whether the blade is out.
        if (this.hurtPoseTicks > 0) {
            this.hurtPoseTicks--;
            this.setCombatState(STATE_HURT);
            if (this.hurtPoseTicks <= 0) {
                this.setCombatState(this.bladeSummoned ? STATE_COMBAT_IDLE : STATE_IDLE);
            }
            return;
        }

        // The cleave is tested once, when the counter reaches 9 after its decrement, which is the
        // 11th of 20 ticks. It only lands if the target is within the square root of 10, about
        // 3.16 blocks.
        if (this.heavyPoseTicks > 0) {
            this.heavyPoseTicks--;
            this.setCombatState(STATE_HEAVY);
            if (this.heavyPoseTicks == 9 && target != null && target.isAlive() && distanceToSqr(target) < 10.0) {
                this.dealCleaveHit(target, 1.45f, 1.55);
            }
            if (this.heavyPoseTicks <= 0) {
                this.setCombatState(STATE_COMBAT_IDLE);
            }
            return;
        }

        // The slash state was set by doHurtTarget, so this only waits out the pose. It leaves the
        // state alone if a lunge has started meanwhile.
        if (this.slashPoseTicks > 0) {
            this.slashPoseTicks--;
            if (this.slashPoseTicks <= 0 && this.lungeTicks <= 0) {
                this.setCombatState(this.bladeSummoned ? STATE_COMBAT_IDLE : STATE_IDLE);
            }
            return;
        }

        if (!this.bladeSummoned || target == null || !target.isAlive()) {
            this.setCombatState(STATE_IDLE);
            return;
        }

        // Selection cascade, first match wins. Ultimate: ready, and either bloodied or more than
        // about 7.5 blocks away (56 squared). Void shift: more than about 8.5 blocks (72). Chase:
        // beyond 12 blocks (144). Lunge: between 4 and about 11.4 blocks with line of sight.
        // Heavy: within about 2.9 blocks, by chance. For example, at 13 blocks with the void
        // strike ready and the ultimate not ready, the void shift wins over chasing.
        double distanceSqr = this.distanceToSqr(target);
        if (this.ultimateCooldown <= 0 && (this.isBloodied() || distanceSqr > 56.0)) {
            this.beginUltimate(target);
        } else if (this.voidStrikeCooldown <= 0 && distanceSqr > 72.0) {
            this.beginVoidShift(target);
        } else if (distanceSqr > 144.0) {
            this.getNavigation().moveTo(target, this.isBloodied() ? 1.2 : 1.05);
            // While chasing, a blink is tried on ticks where tickCount is a multiple of 24
            // (bloodied) or 34. blinkTowardTarget may still decline the move.
            if (this.tickCount % (this.isBloodied() ? 24 : 34) == 0) {
                this.blinkTowardTarget(target);
            }
            this.setCombatState(STATE_COMBAT_IDLE);
        } else if (this.lungeCooldown <= 0 && distanceSqr > 16.0 && distanceSqr < 130.0 && this.hasLineOfSight(target)) {
            this.beginLunge(target);
        } else if (distanceSqr < 8.5 && this.random.nextInt(this.isBloodied() ? 18 : 28) == 0) {
            this.beginHeavyAttack(target);
        } else {
            this.setCombatState(STATE_COMBAT_IDLE);
        }
    }

    /**
     * Particles only, and only on the server: ambient particles every 9 ticks, plus summon
     * particles every 4 ticks while a summon runs.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        if (this.tickCount % 9 == 0) {
            this.emitAmbientParticles(serverLevel);
        }
        if (this.summonTicks > 0 && this.tickCount % 4 == 0) {
            this.emitSummonParticles(serverLevel);
        }
    }

    /**
     * Keeps the boss bar audience equal to the set of players currently tracking this entity.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Damage is refused outright (returns false) during the summon, the ultimate and the void
     * shift. With the blade out, melee hits are then blocked 20% of the time, and any hit from an
     * entity can trigger a dodge. Only after these checks does damage go through to super.hurt.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.summonTicks > 0) {
            if (this.level() instanceof ServerLevel serverLevel) {
                double y = this.getY() + this.getBbHeight() * 0.62;
                serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), y, this.getZ(), 9, 0.32, 0.38, 0.32, 0.03);
                serverLevel.sendParticles(ParticleTypes.ENCHANT, this.getX(), y, this.getZ(), 8, 0.38, 0.45, 0.38, 0.08);
                // Limits the chime to ticks where tickCount is a multiple of 8, so rapid hits
                // during the summon do not stack sounds.
                if (this.tickCount % 8 == 0) {
                    this.level().playSound(null, this.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 0.45f, 0.55f);
                }
            }
            return false;
        }
        if (this.ultimateTicks > 0) {
            if (this.level() instanceof ServerLevel serverLevel && this.tickCount % 4 == 0) {
                double y = this.getY() + this.getBbHeight() * 0.62;
                serverLevel.sendParticles(ParticleTypes.ENCHANT, this.getX(), y, this.getZ(), 12, 0.48, 0.55, 0.48, 0.12);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), y, this.getZ(), 8, 0.40, 0.50, 0.40, 0.08);
            }
            return false;
        }
        if (this.voidShiftTicks > 0) {
            return false;
        }
        // Blocking is tested before dodging, so a blocked melee hit cannot also start a dodge.
        // emitBladeBlock also pushes the dodge cooldown to at least 12 ticks.
        if (this.bladeSummoned && this.isMeleeDamage(source) && this.random.nextFloat() < 0.20f) {
            this.emitBladeBlock(source.getEntity());
            return false;
        }
        // The dodge needs an attacking entity, so damage without a source entity skips this
        // branch. The chance is 18%, or 34% when bloodied.
        if (this.bladeSummoned && this.dodgeCooldown <= 0 && source.getEntity() != null
                && this.random.nextFloat() < (this.isBloodied() ? 0.34f : 0.18f)) {
            this.beginDodge(source.getEntity());
            return false;
        }
        boolean hurt = super.hurt(source, amount);
        // The hurt pose is only started when no lunge or heavy attack is running, so taking damage
        // does not cut those attacks short.
        if (hurt && this.level() instanceof ServerLevel serverLevel
                && this.lungeTicks <= 0
                && this.heavyPoseTicks <= 0) {
            this.hurtPoseTicks = HURT_POSE_TICKS;
            this.setCombatState(STATE_HURT);
            serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, this.getX(), this.getY() + this.getBbHeight() * 0.70,
                    this.getZ(), 6, 0.25, 0.35, 0.25, 0.04);
        }
        return hurt;
    }

    /**
     * Melee from the goal is cancelled during cinematic actions. A landed hit puts the boss into
     * the slash pose for 12 ticks.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (this.isCinematicLocked()) {
            return false;
        }
        boolean hurt = super.doHurtTarget(target);
        if (hurt && this.level() instanceof ServerLevel serverLevel) {
            // In phase 4, invulnerableTime is cleared so a second full-strength hit lands despite
            // the first hit's invulnerability window. The debuffs are applied only along this
            // path.
            if (this.battlePhase >= 4 && target instanceof LivingEntity livingTarget) {
                livingTarget.invulnerableTime = 0;
                livingTarget.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
                this.applyPhaseFourDebuffs(livingTarget);
            }
            this.slashPoseTicks = SLASH_POSE_TICKS;
            this.setCombatState(STATE_SLASH);
            this.slashFxCooldown = this.isBloodied() ? 11 : 16;
            Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 1, 0.05, 0.05, 0.05, 0.0);
            serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, center.x, center.y, center.z, 8, 0.35, 0.35, 0.35, 0.05);
            this.level().playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE,
                    0.85f, 0.75f + this.random.nextFloat() * 0.25f);
        }
        return hurt;
    }

    /**
     * Every timer, cooldown and one-shot flag is written, so a reload mid-action resumes the same
     * action at the same tick.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("BladeSummoned", this.bladeSummoned);
        compound.putInt("CombatState", this.getCombatState());
        compound.putInt("StateTicks", this.stateTicks);
        compound.putInt("SummonTicks", this.summonTicks);
        compound.putInt("LungeCooldown", this.lungeCooldown);
        compound.putInt("DodgeCooldown", this.dodgeCooldown);
        compound.putInt("VoidStrikeCooldown", this.voidStrikeCooldown);
        compound.putInt("UltimateCooldown", this.ultimateCooldown);
        compound.putInt("BattlePhase", this.battlePhase);
        compound.putInt("SupportCooldown", this.supportCooldown);
        compound.putInt("OrbCooldown", this.orbCooldown);
        compound.putInt("OrbVolleyCooldown", this.orbVolleyCooldown);
        compound.putInt("SlashPoseTicks", this.slashPoseTicks);
        compound.putInt("HeavyPoseTicks", this.heavyPoseTicks);
        compound.putInt("HurtPoseTicks", this.hurtPoseTicks);
        compound.putInt("DodgeTicks", this.dodgeTicks);
        compound.putInt("LungeTicks", this.lungeTicks);
        compound.putInt("VoidShiftTicks", this.voidShiftTicks);
        compound.putInt("UltimateTicks", this.ultimateTicks);
        compound.putInt("UltimateBladeShots", this.ultimateBladeShots);
        compound.putInt("UltimateVolleyDamageTicks", this.ultimateVolleyDamageTicks);
        compound.putInt("PostSummonDiveTicks", this.postSummonDiveTicks);
        compound.putInt("SlashFxCooldown", this.slashFxCooldown);
        compound.putDouble("SummonGroundY", this.summonGroundY);
        compound.putDouble("UltimateGroundY", this.ultimateGroundY);
        compound.putBoolean("SummonRiftTriggered", this.summonRiftTriggered);
        compound.putBoolean("UltimateRiftsOpened", this.ultimateRiftsOpened);
        compound.putBoolean("UltimateBladesFired", this.ultimateBladesFired);
        compound.putBoolean("LungeHit", this.lungeHit);
        compound.putBoolean("VoidStrikeHit", this.voidStrikeHit);
        saveUuidList(compound, "Sergeants", this.sergeantIds);
        saveUuidList(compound, "Knights", this.knightIds);
        saveUuidList(compound, "Cultists", this.cultistIds);
        this.saveUltimateBladeStarts(compound);
    }

    /**
     * The synched fields are restored alongside the plain fields so the pose survives a reload.
     * Cooldowns fall back to their starting values when a key is missing.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.bladeSummoned = compound.getBoolean("BladeSummoned");
        this.entityData.set(DATA_BLADE_SUMMONED, this.bladeSummoned);
        this.entityData.set(DATA_COMBAT_STATE, compound.getInt("CombatState"));
        this.stateTicks = compound.getInt("StateTicks");
        this.entityData.set(DATA_STATE_TICKS, this.stateTicks);
        this.summonTicks = compound.getInt("SummonTicks");
        this.entityData.set(DATA_SUMMON_TICKS, this.summonTicks);
        this.lungeCooldown = compound.contains("LungeCooldown") ? compound.getInt("LungeCooldown") : 55;
        this.dodgeCooldown = compound.contains("DodgeCooldown") ? compound.getInt("DodgeCooldown") : 35;
        this.voidStrikeCooldown = compound.contains("VoidStrikeCooldown") ? compound.getInt("VoidStrikeCooldown") : 85;
        this.ultimateCooldown = compound.contains("UltimateCooldown") ? compound.getInt("UltimateCooldown") : 210;
        // A missing key reads as 0, and this clamp turns that into phase 1.
        this.battlePhase = Math.max(1, compound.getInt("BattlePhase"));
        this.supportCooldown = compound.contains("SupportCooldown") ? compound.getInt("SupportCooldown") : SUPPORT_COOLDOWN_PHASE_THREE;
        this.orbCooldown = compound.contains("OrbCooldown") ? compound.getInt("OrbCooldown") : BLOOD_ORB_COOLDOWN;
        this.orbVolleyCooldown = compound.contains("OrbVolleyCooldown") ? compound.getInt("OrbVolleyCooldown") : BLOOD_ORB_VOLLEY_COOLDOWN;
        this.slashPoseTicks = compound.getInt("SlashPoseTicks");
        this.heavyPoseTicks = compound.getInt("HeavyPoseTicks");
        this.hurtPoseTicks = compound.getInt("HurtPoseTicks");
        this.dodgeTicks = compound.getInt("DodgeTicks");
        this.lungeTicks = compound.getInt("LungeTicks");
        this.voidShiftTicks = compound.getInt("VoidShiftTicks");
        this.ultimateTicks = compound.getInt("UltimateTicks");
        this.ultimateBladeShots = compound.getInt("UltimateBladeShots");
        this.ultimateVolleyDamageTicks = compound.getInt("UltimateVolleyDamageTicks");
        this.postSummonDiveTicks = compound.getInt("PostSummonDiveTicks");
        this.slashFxCooldown = compound.getInt("SlashFxCooldown");
        this.summonGroundY = compound.contains("SummonGroundY") ? compound.getDouble("SummonGroundY") : this.getY();
        this.ultimateGroundY = compound.contains("UltimateGroundY") ? compound.getDouble("UltimateGroundY") : this.getY();
        this.summonRiftTriggered = compound.getBoolean("SummonRiftTriggered");
        this.ultimateRiftsOpened = compound.getBoolean("UltimateRiftsOpened");
        this.ultimateBladesFired = compound.getBoolean("UltimateBladesFired");
        this.lungeHit = compound.getBoolean("LungeHit");
        this.voidStrikeHit = compound.getBoolean("VoidStrikeHit");
        loadUuidList(compound, "Sergeants", this.sergeantIds);
        loadUuidList(compound, "Knights", this.knightIds);
        loadUuidList(compound, "Cultists", this.cultistIds);
        this.loadUltimateBladeStarts(compound);
        // Gravity is switched off again if the save was taken during a floating action (summon,
        // void shift or ultimate).
        this.setNoGravity(this.summonTicks > 0 || this.voidShiftTicks > 0 || this.ultimateTicks > 0);
        // Re-creates the sword in the main hand and sets the synched blade flag, so the blade
        // comes back from the boolean alone.
        if (this.bladeSummoned) {
            this.equipCrimsonBlade();
        }
    }

    /**
     * Each UUID is wrapped in its own compound under "Id", which gives a list of compound tags.
     */
    private static void saveUuidList(CompoundTag compound, String key, List<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            list.add(entry);
        }
        compound.put(key, list);
    }

    /**
     * Clears the output first so loading twice does not duplicate entries. Tag type 10 is the
     * compound tag id, and entries without "Id" are skipped.
     */
    private static void loadUuidList(CompoundTag compound, String key, List<UUID> output) {
        output.clear();
        ListTag list = compound.getList(key, 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.getCompound(index);
            if (entry.hasUUID("Id")) {
                output.add(entry.getUUID("Id"));
            }
        }
    }

    /**
     * Empty slots are left out, and each kept entry records its index so it returns to the same
     * slot on load.
     */
    private void saveUltimateBladeStarts(CompoundTag compound) {
        ListTag list = new ListTag();
        for (int index = 0; index < this.ultimateBladeStarts.length; index++) {
            Vec3 start = this.ultimateBladeStarts[index];
            if (start == null) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putInt("Index", index);
            entry.putDouble("X", start.x);
            entry.putDouble("Y", start.y);
            entry.putDouble("Z", start.z);
            list.add(entry);
        }
        compound.put("UltimateBladeStarts", list);
    }

    /**
     * Entries whose index falls outside the 14-slot array are ignored, and slots missing from the
     * save stay null.
     */
    private void loadUltimateBladeStarts(CompoundTag compound) {
        Arrays.fill(this.ultimateBladeStarts, null);
        ListTag list = compound.getList("UltimateBladeStarts", 10);
        for (int listIndex = 0; listIndex < list.size(); listIndex++) {
            CompoundTag entry = list.getCompound(listIndex);
            int index = entry.getInt("Index");
            if (index < 0 || index >= this.ultimateBladeStarts.length) {
                continue;
            }
            this.ultimateBladeStarts[index] = new Vec3(entry.getDouble("X"), entry.getDouble("Y"), entry.getDouble("Z"));
        }
    }

    /**
     * Pruning comes before ensureSergeants and the cap checks so that dead or missing minions free
     * their slots this tick. The phase checks are independent ifs, so one big hit can cross
     * several thresholds at once. For example, a drop from 80% to 20% runs phases 2, 3 and 4 in
     * order within the same tick.
     */
    private void tickBloodPhases(ServerLevel level, @Nullable LivingEntity target) {
        this.pruneMinionList(level, this.sergeantIds);
        this.pruneMinionList(level, this.knightIds);
        this.pruneMinionList(level, this.cultistIds);
        this.ensureSergeants(level, target);
        this.commandMinions(level, target);

        float healthRatio = this.getHealth() / this.getMaxHealth();
        if (this.battlePhase < 2 && healthRatio <= 0.75f) {
            this.enterPhaseTwo(level, target);
        }
        if (this.battlePhase < 3 && healthRatio <= 0.50f) {
            this.enterPhaseThree(level, target);
        }
        if (this.battlePhase < 4 && healthRatio <= 0.25f) {
            this.enterPhaseFour(level, target);
        }

        if (this.battlePhase >= 3 && this.supportCooldown <= 0) {
            this.replenishSupport(level, target);
            this.supportCooldown = this.battlePhase >= 4 ? SUPPORT_COOLDOWN_PHASE_FOUR : SUPPORT_COOLDOWN_PHASE_THREE;
        }

        // Orb attacks wait until the blade is out and no cinematic action is running.
        if (target == null || !target.isAlive() || !this.bladeSummoned || this.isCinematicLocked()) {
            return;
        }

        double distanceSqr = this.distanceToSqr(target);
        // The volley takes precedence over the single orb. It needs phase 3, a ready cooldown and
        // a distance over about 6.5 blocks. It also pushes the single-orb cooldown to at least 30,
        // so a single orb cannot follow at once. The single orb needs phase 2 and more than 8
        // blocks.
        if (this.battlePhase >= 3 && this.orbVolleyCooldown <= 0 && distanceSqr > 42.0) {
            this.fireEnergyOrbVolley(level, target, this.battlePhase >= 4 ? 10 : 7);
            this.orbVolleyCooldown = this.battlePhase >= 4 ? BLOOD_ORB_VOLLEY_COOLDOWN - 55 : BLOOD_ORB_VOLLEY_COOLDOWN;
            this.orbCooldown = Math.max(this.orbCooldown, 30);
        } else if (this.battlePhase >= 2 && this.orbCooldown <= 0 && distanceSqr > 64.0) {
            this.fireEnergyOrb(level, target, this.getEyePosition().add(this.getLookAngle().scale(0.65)), 0.92f + this.random.nextFloat() * 0.12f);
            this.orbCooldown = this.battlePhase >= 4 ? 38 : BLOOD_ORB_COOLDOWN;
        }
    }

    /**
     * battlePhase is set before summoning, so knightCap returns 8 rather than 0. nextInt(4) gives
     * 0 to 3, so 5 to 8 knights are requested, and with an empty list all fit under the cap.
     */
    private void enterPhaseTwo(ServerLevel level, @Nullable LivingEntity target) {
        this.battlePhase = 2;
        int count = 5 + this.random.nextInt(4);
        this.summonSupport(level, target, count, 0);
        this.supportCooldown = SUPPORT_COOLDOWN_PHASE_THREE;
        this.openSupportPortal(level, this.position().add(0.0, this.getBbHeight() * 0.72, 0.0), target);
        this.level().playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 0.85f, 1.45f);
    }

    /**
     * Fills knights up to 15 and cultists up to 3. The volley cooldown is set to 90 so the first
     * volley comes soon rather than after the full 210.
     */
    private void enterPhaseThree(ServerLevel level, @Nullable LivingEntity target) {
        this.battlePhase = 3;
        this.summonSupport(level, target, Math.max(0, this.knightCap() - this.knightIds.size()),
                Math.max(0, this.cultistCap() - this.cultistIds.size()));
        this.supportCooldown = SUPPORT_COOLDOWN_PHASE_THREE;
        this.orbVolleyCooldown = 90;
        this.openSupportPortal(level, this.position().add(0.0, this.getBbHeight() * 0.82, 0.0), target);
        this.level().playSound(null, this.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 1.05f, 0.68f);
    }

    /**
     * The phase is set first so that the minions summoned here already use the stronger phase-4
     * stats. The caps then allow 20 knights and 5 cultists.
     */
    private void enterPhaseFour(ServerLevel level, @Nullable LivingEntity target) {
        this.battlePhase = 4;
        this.supportCooldown = SUPPORT_COOLDOWN_PHASE_FOUR;
        this.summonSupport(level, target, Math.max(0, this.knightCap() - this.knightIds.size()),
                Math.max(0, this.cultistCap() - this.cultistIds.size()));
        this.stageVillagerSacrifice(level, target);
        this.level().playSound(null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.1f, 0.78f);
    }

    /**
     * The loop stops as soon as a creation fails, so a type that cannot be created does not spin
     * forever. Each sergeant is placed at a slot given by the list's current size, so two
     * sergeants end up on opposite sides of the boss.
     */
    private void ensureSergeants(ServerLevel level, @Nullable LivingEntity target) {
        while (this.sergeantIds.size() < SERGEANT_COUNT) {
            Mob sergeant = this.createBladeFollower(level, "entity.thaumcraft.crimson_sergeant",
                    true, 38.0, 6.0, 0.30);
            if (sergeant == null) {
                return;
            }
            this.placeMinion(sergeant, this.sergeantIds.size(), SERGEANT_COUNT, 2.2);
            level.addFreshEntity(sergeant);
            this.sergeantIds.add(sergeant.getUUID());
            this.openSupportPortal(level, sergeant.position().add(0.0, 1.1, 0.0), target);
        }
    }

    /**
     * Each loop is bounded both by the requested count and by the live cap. A failed creation
     * still uses up one iteration. Consecutive indices taken modulo the requested count give a
     * full batch one distinct slot each around the boss.
     */
    private void summonSupport(ServerLevel level, @Nullable LivingEntity target, int knightCount, int cultistCount) {
        for (int i = 0; i < knightCount && this.knightIds.size() < this.knightCap(); i++) {
            Mob knight = this.createBladeFollower(level, "entity.thaumcraft.cultist_knight",
                    false, this.battlePhase >= 4 ? 44.0 : 36.0, this.battlePhase >= 4 ? 7.5 : 6.0, this.battlePhase >= 4 ? 0.31 : 0.28);
            if (knight == null) {
                continue;
            }
            this.placeMinion(knight, this.knightIds.size(), Math.max(1, knightCount), 3.6 + this.random.nextDouble() * 1.7);
            level.addFreshEntity(knight);
            this.knightIds.add(knight.getUUID());
            this.openSupportPortal(level, knight.position().add(0.0, 1.1, 0.0), target);
        }

        for (int i = 0; i < cultistCount && this.cultistIds.size() < this.cultistCap(); i++) {
            Mob cultist = this.createCultist(level);
            if (cultist == null) {
                continue;
            }
            this.placeMinion(cultist, this.cultistIds.size(), Math.max(1, cultistCount), 4.8 + this.random.nextDouble() * 1.8);
            level.addFreshEntity(cultist);
            this.cultistIds.add(cultist.getUUID());
            this.openSupportPortal(level, cultist.position().add(0.0, 1.0, 0.0), target);
        }
    }

    private void replenishSupport(ServerLevel level, @Nullable LivingEntity target) {
        this.summonSupport(level, target, Math.max(0, this.knightCap() - this.knightIds.size()),
                Math.max(0, this.cultistCap() - this.cultistIds.size()));
    }

    /**
     * Spawned through the cultist knight entity type and then renamed and re-statted. The health
     * is set explicitly after the max-health change, because changing the attribute alone leaves
     * current health at its spawn value.
     */
    @Nullable
    private Mob createBladeFollower(ServerLevel level, String translationKey, boolean leaderArmor,
                                    double health, double damage, double speed) {
        LegacyThaumcraftMobEntity mob = TCEntityTypes.CULTIST_KNIGHT.get().create(level);
        if (mob == null) {
            return null;
        }
        mob.setCustomName(Component.translatable(translationKey));
        mob.setCustomNameVisible(true);
        mob.prepareForSummon();
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        this.zeroDropChances(mob);
        this.setMobAttribute(mob, Attributes.MAX_HEALTH, health);
        this.setMobAttribute(mob, Attributes.ATTACK_DAMAGE, damage);
        this.setMobAttribute(mob, Attributes.MOVEMENT_SPEED, speed);
        this.setMobAttribute(mob, Attributes.FOLLOW_RANGE, 36.0);
        mob.setHealth((float) health);
        return mob;
    }

    /**
     * The same preparation as for blade followers, but with cleric stats that rise in phase 4 (32
     * health and 5 damage, against 26 and 4).
     */
    @Nullable
    private Mob createCultist(ServerLevel level) {
        LegacyThaumcraftMobEntity mob = TCEntityTypes.CULTIST_CLERIC.get().create(level);
        if (mob == null) {
            return null;
        }
        mob.setCustomName(Component.translatable("entity.thaumcraft.cultist_cleric"));
        mob.setCustomNameVisible(true);
        mob.prepareForSummon();
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        this.zeroDropChances(mob);
        this.setMobAttribute(mob, Attributes.MAX_HEALTH, this.battlePhase >= 4 ? 32.0 : 26.0);
        this.setMobAttribute(mob, Attributes.ATTACK_DAMAGE, this.battlePhase >= 4 ? 5.0 : 4.0);
        this.setMobAttribute(mob, Attributes.MOVEMENT_SPEED, 0.27);
        this.setMobAttribute(mob, Attributes.FOLLOW_RANGE, 34.0);
        mob.setHealth(mob.getMaxHealth());
        return mob;
    }

    /**
     * Divides the circle by total and adds up to 0.55 radians of jitter. For example, with total
     * 2, index 1 and radius 2.2, the angle is about π, which puts the minion roughly 2.2 blocks on
     * the far side of the boss, 0.2 blocks up.
     */
    private void placeMinion(Mob mob, int index, int total, double radius) {
        double angle = (Math.PI * 2.0 / Math.max(1, total)) * index + this.random.nextDouble() * 0.55;
        Vec3 pos = this.position().add(Math.cos(angle) * radius, 0.2, Math.sin(angle) * radius);
        mob.moveTo(pos.x, pos.y, pos.z, this.random.nextFloat() * 360.0f, 0.0f);
    }

    /**
     * Every tracked minion takes the boss's target. Cultists also fire an orb on ticks where
     * tickCount is a multiple of 72 (56 in phase 4), but only when they are more than about 6.5
     * blocks from the target.
     */
    private void commandMinions(ServerLevel level, @Nullable LivingEntity target) {
        this.commandMinionList(level, this.sergeantIds, target, true);
        this.commandMinionList(level, this.knightIds, target, false);
        this.commandMinionList(level, this.cultistIds, target, false);

        if (target == null || !target.isAlive() || this.tickCount % (this.battlePhase >= 4 ? 56 : 72) != 0) {
            return;
        }
        for (UUID id : this.cultistIds) {
            Entity entity = level.getEntity(id);
            if (!(entity instanceof LivingEntity cultist) || !cultist.isAlive()) {
                continue;
            }
            if (cultist.distanceToSqr(target) > 42.0) {
                this.fireEnergyOrbFrom(level, cultist, target, this.battlePhase >= 4 ? 0.78f : 0.66f);
            }
        }
    }

    /**
     * Sergeants (fixedFollow) are teleported 1.8 blocks behind the boss, with up to 0.65 blocks of
     * jitter, when they are more than 16 blocks away. Between about 4.5 and 16 blocks they walk
     * back to the boss. Only when they are close do they chase the target. Other minions chase the
     * target whenever it is more than 3 blocks away.
     */
    private void commandMinionList(ServerLevel level, List<UUID> ids, @Nullable LivingEntity target, boolean fixedFollow) {
        for (UUID id : ids) {
            Entity entity = level.getEntity(id);
            if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                continue;
            }
            if (target != null && target.isAlive()) {
                mob.setTarget(target);
            }
            double distanceToBoss = mob.distanceToSqr(this);
            if (fixedFollow && distanceToBoss > 256.0) {
                Vec3 back = this.position().subtract(this.getLookAngle().scale(1.8)).add(0.0, 0.15, 0.0);
                mob.moveTo(back.x + (this.random.nextDouble() - 0.5) * 1.3, back.y,
                        back.z + (this.random.nextDouble() - 0.5) * 1.3, this.getYRot(), 0.0f);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + 0.8, mob.getZ(),
                        14, 0.24, 0.24, 0.24, 0.04);
            } else if (fixedFollow && distanceToBoss > 20.0) {
                mob.getNavigation().moveTo(this, 1.2);
            } else if (target != null && target.isAlive() && mob.distanceToSqr(target) > 9.0) {
                mob.getNavigation().moveTo(target, 1.05);
            }
        }
    }

    /**
     * Any id that getEntity does not resolve to a living Mob is removed, which lets the spawning
     * code treat it as a free slot.
     */
    private void pruneMinionList(ServerLevel level, List<UUID> ids) {
        ids.removeIf(id -> {
            Entity entity = level.getEntity(id);
            return !(entity instanceof Mob mob) || !mob.isAlive();
        });
    }

    /**
     * Orb starts are spread in a horizontal frame facing the target: up to 2.9 blocks to either
     * side, 1.4 to 4.0 blocks behind the boss's eyes, and from 0.6 below to 2.0 above them. If the
     * target is straight above or below, the flat direction is near zero, so the look vector is
     * used instead.
     */
    private void fireEnergyOrbVolley(ServerLevel level, LivingEntity target, int count) {
        Vec3 targetCenter = target.getEyePosition();
        Vec3 forward = targetCenter.subtract(this.getEyePosition());
        forward = new Vec3(forward.x, 0.0, forward.z);
        if (forward.lengthSqr() < 0.0001) {
            forward = this.getLookAngle();
        }
        forward = new Vec3(forward.x, 0.0, forward.z).normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        for (int i = 0; i < count; i++) {
            Vec3 start = this.getEyePosition()
                    .add(right.scale((this.random.nextDouble() - 0.5) * 5.8))
                    .subtract(forward.scale(1.4 + this.random.nextDouble() * 2.6))
                    .add(0.0, -0.6 + this.random.nextDouble() * 2.6, 0.0);
            VoidRiftServerEffects.triggerVisual(level, start, targetCenter.subtract(start));
            this.fireEnergyOrb(level, target, start, 0.74f + this.random.nextFloat() * 0.24f);
        }
        this.level().playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 0.56f);
        this.level().playSound(null, target.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0f, 0.64f);
    }

    private void fireEnergyOrb(ServerLevel level, LivingEntity target, Vec3 start, float velocity) {
        this.fireEnergyOrbFrom(level, this, target, start, velocity);
    }

    /**
     * Launches from just ahead of the shooter's eyes, which is how cultists fire orbs with their
     * own facing.
     */
    private void fireEnergyOrbFrom(ServerLevel level, LivingEntity shooter, LivingEntity target, float velocity) {
        this.fireEnergyOrbFrom(level, shooter, target, shooter.getEyePosition().add(shooter.getLookAngle().scale(0.35)), velocity);
    }

    /**
     * Aims slightly below the target's eyes. If the start point coincides with the aim point, it
     * gives up, since normalizing a zero vector would give no usable direction.
     */
    private void fireEnergyOrbFrom(ServerLevel level, LivingEntity shooter, LivingEntity target, Vec3 start, float velocity) {
        Vec3 aim = target.getEyePosition().add(0.0, -0.08, 0.0).subtract(start);
        if (aim.lengthSqr() < 0.0001) {
            return;
        }
        CrimsonEnergyOrbEntity orb = new CrimsonEnergyOrbEntity(level, shooter, start, aim.normalize(), velocity);
        orb.setNoGravity(true);
        level.addFreshEntity(orb);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, start.x, start.y, start.z, 10, 0.18, 0.18, 0.18, 0.035);
        level.playSound(null, shooter.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE,
                0.72f, 0.55f + this.random.nextFloat() * 0.20f);
    }

    /**
     * The rift faces the target's eyes when there is a live target, and the boss's look direction
     * otherwise.
     */
    private void openSupportPortal(ServerLevel level, Vec3 center, @Nullable LivingEntity target) {
        Vec3 normal = target == null || !target.isAlive() ? this.getLookAngle() : target.getEyePosition().subtract(center);
        VoidRiftServerEffects.triggerVisual(level, center, normal);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 18, 0.32, 0.32, 0.32, 0.04);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 20, 0.32, 0.32, 0.32, 0.05);
    }

    /**
     * Spawns a villager 2.4 blocks ahead of the boss, with AI off and silent, and hits it for 1000
     * damage on the same tick, far beyond a villager's health.
     */
    private void stageVillagerSacrifice(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 center = this.position().add(this.getLookAngle().scale(2.4)).add(0.0, 1.0, 0.0);
        this.openSupportPortal(level, center, target);
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager != null) {
            villager.setNoAi(true);
            villager.setSilent(true);
            villager.moveTo(center.x, center.y - 0.35, center.z, this.getYRot() + 180.0f, 0.0f);
            level.addFreshEntity(villager);
            villager.hurt(this.damageSources().mobAttack(this), 1000.0f);
        }
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.2, 0.2, 0.2, 0.0);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 42, 0.55, 0.35, 0.55, 0.10);
        this.level().playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.2f, 0.48f);
        this.level().playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 0.95f, 0.72f);
    }

    /**
     * Knight cap by phase: 0, 8, 15, 20. In phase 1 this makes summonSupport add no knights.
     */
    private int knightCap() {
        if (this.battlePhase >= 4) {
            return 20;
        }
        if (this.battlePhase >= 3) {
            return 15;
        }
        if (this.battlePhase >= 2) {
            return 8;
        }
        return 0;
    }

    /**
     * Cultist cap by phase: 0, 0, 3, 5. Cultists only appear from phase 3.
     */
    private int cultistCap() {
        if (this.battlePhase >= 4) {
            return 5;
        }
        if (this.battlePhase >= 3) {
            return 3;
        }
        return 0;
    }

    private void zeroDropChances(Mob mob) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setDropChance(slot, 0.0f);
        }
    }

    /**
     * Skips attributes the mob does not have, so a missing attribute leaves the default rather
     * than failing.
     */
    private void setMobAttribute(Mob mob, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    public int getCombatState() {
        return this.entityData.get(DATA_COMBAT_STATE);
    }

    public boolean hasSummonedBlade() {
        return this.entityData.get(DATA_BLADE_SUMMONED);
    }

    /**
     * True while the summon, the post-summon pause, the void shift or the ultimate runs. It gates
     * the melee goal, wandering, doHurtTarget and the orb attacks.
     */
    public boolean isCinematicLocked() {
        return this.summonTicks > 0 || this.postSummonDiveTicks > 0 || this.voidShiftTicks > 0 || this.ultimateTicks > 0;
    }

    public int getStateTicks() {
        return this.entityData.get(DATA_STATE_TICKS);
    }

    public boolean isMovingForAnimation() {
        return this.entityData.get(DATA_MOVING_ANIMATION);
    }

    /**
     * Gives 1 when no summon is running and otherwise interpolates with partialTick. For example,
     * 68 ticks left with a partial tick of 0.5 gives 1 − 67.5/136 ≈ 0.504.
     */
    public float getSummonProgress(float partialTick) {
        int ticks = this.entityData.get(DATA_SUMMON_TICKS);
        if (ticks <= 0) {
            return 1.0f;
        }
        float remaining = Math.max(0.0f, ticks - partialTick);
        return 1.0f - remaining / SUMMON_TOTAL_TICKS;
    }

    /**
     * Records the ground height, switches gravity off and empties the main hand. The blade flag
     * goes false until the sword is equipped near the end of the summon.
     */
    private void beginSummon(LivingEntity target) {
        this.summonTicks = SUMMON_TOTAL_TICKS;
        this.entityData.set(DATA_SUMMON_TICKS, this.summonTicks);
        this.setBladeSummoned(false);
        this.summonGroundY = this.getY();
        this.summonRiftTriggered = false;
        this.setNoGravity(true);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.getNavigation().stop();
        this.setCombatState(STATE_SUMMONING);
        if (this.level() instanceof ServerLevel serverLevel) {
            this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 1.4f, 0.55f);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + this.getBbHeight() * 0.72, this.getZ(), 28, 0.35, 0.45, 0.35, 0.08);
        }
    }

    /**
     * The lift is eased over the first 24% of progress up to 8.6 blocks above ground, with a
     * 0.08-block bob. Vertical speed is 0.28 times the remaining gap, limited to the range −0.24
     * to 0.58, and horizontal speed is cut to 8% each tick. For example, at progress 0.12 the
     * easing gives 0.5, so the target is 4.3 blocks up, and 4.3 × 0.28 = 1.2 is capped at 0.58.
     */
    private void tickSummon(@Nullable LivingEntity target) {
        this.getNavigation().stop();
        this.setCombatState(STATE_SUMMONING);
        this.setNoGravity(true);
        this.fallDistance = 0.0f;

        float progress = this.getSummonProgress(0.0f);
        double lift = smoothServer(Math.min(1.0, progress / 0.24));
        double hover = Math.sin(this.tickCount * 0.16) * 0.08;
        double targetY = this.summonGroundY + 8.6 * lift + hover;
        double dy = targetY - this.getY();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.08, 0.0, 0.08)
                .add(0.0, Math.max(-0.24, Math.min(0.58, dy * 0.28)), 0.0));
        if (target != null) {
            this.getLookControl().setLookAt(target, 35.0f, 35.0f);
        }

        // Progress above was read before this decrement, so the summon's first tick reports
        // progress 0.
        this.summonTicks--;
        this.entityData.set(DATA_SUMMON_TICKS, Math.max(0, this.summonTicks));

        // The rift needs a live target. If the target dies early, the summon still finishes but no
        // rift is opened.
        if (!this.summonRiftTriggered && progress >= 0.32f && target != null && target.isAlive()) {
            this.summonRiftTriggered = true;
            if (this.level() instanceof ServerLevel serverLevel) {
                VoidRiftServerEffects.triggerFromEntity(this, target);
                serverLevel.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + this.getBbHeight() * 0.82, this.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
                this.level().playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 0.62f);
            }
        }

        if (!this.bladeSummoned && this.summonTicks <= SWORD_EQUIP_REMAINING_TICKS) {
            this.equipCrimsonBlade();
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + this.getBbHeight() * 0.62, this.getZ(), 14, 0.22, 0.25, 0.22, 0.02);
                serverLevel.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + this.getBbHeight() * 0.62, this.getZ(), 22, 0.25, 0.35, 0.25, 0.04);
                this.level().playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.HOSTILE, 1.1f, 0.62f);
            }
        }

        // When the summon ends, the lunge cooldown is zeroed and the 4-tick dive pause is queued,
        // so the boss attacks straight away.
        if (this.summonTicks <= 0) {
            this.equipCrimsonBlade();
            this.setCombatState(STATE_COMBAT_IDLE);
            this.lungeCooldown = 0;
            this.postSummonDiveTicks = POST_SUMMON_DIVE_DELAY_TICKS;
        }
    }

    /**
     * Clearing the slash pose stops the two pose timers from overlapping. The heavy branch in
     * customServerAiStep then runs for 20 ticks.
     */
    private void beginHeavyAttack(LivingEntity target) {
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 40.0f, 35.0f);
        this.heavyPoseTicks = HEAVY_POSE_TICKS;
        this.slashPoseTicks = 0;
        this.setCombatState(STATE_HEAVY);
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.65, 0.0);
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 16, 0.35, 0.35, 0.35, 0.04);
            this.level().playSound(null, this.blockPosition(), SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.HOSTILE, 0.85f, 0.62f);
        }
    }

    /**
     * The boss steps sideways (0.62), randomly left or right of the line from the threat, plus
     * 0.24 away from it and a slight hop. A threat exactly on top of the boss falls back to
     * stepping backward along its look vector.
     */
    private void beginDodge(@Nullable Entity threat) {
        this.getNavigation().stop();
        this.dodgeTicks = DODGE_TOTAL_TICKS;
        this.dodgeCooldown = this.isBloodied() ? 32 : 48;
        this.setCombatState(STATE_DODGE);

        Vec3 away = threat == null ? this.getLookAngle().reverse() : this.position().subtract(threat.position());
        Vec3 flatAway = new Vec3(away.x, 0.0, away.z);
        if (flatAway.lengthSqr() < 0.0001) {
            flatAway = this.getLookAngle().reverse();
        }
        flatAway = new Vec3(flatAway.x, 0.0, flatAway.z).normalize();
        Vec3 side = new Vec3(-flatAway.z, 0.0, flatAway.x).scale(this.random.nextBoolean() ? 1.0 : -1.0);
        this.setDeltaMovement(side.scale(0.62).add(flatAway.scale(0.24)).add(0.0, 0.04, 0.0));
        this.hasImpulse = true;
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.55, this.getZ(), 12, 0.35, 0.14, 0.35, 0.035);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.75, this.getZ(), 10, 0.28, 0.22, 0.28, 0.05);
            this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.55f, 1.25f);
        }
    }

    /**
     * Horizontal speed decays by 0.82 each tick, so over the 10 ticks the 0.62 sidestep falls to
     * about 0.62 × 0.137 ≈ 0.085.
     */
    private void tickDodge() {
        this.dodgeTicks--;
        this.setCombatState(STATE_DODGE);
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.82, 0.9, 0.82));
        if (this.dodgeTicks <= 0) {
            this.setCombatState(this.bladeSummoned ? STATE_COMBAT_IDLE : STATE_IDLE);
        }
    }

    /**
     * Teleports to 2.4 blocks short of the target along the boss-to-target line, 8.4 blocks up,
     * then dives with the faster post-summon strike.
     */
    private void beginPostSummonDive(LivingEntity target) {
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 look = target.getEyePosition().subtract(this.getEyePosition());
            Vec3 flat = new Vec3(look.x, 0.0, look.z);
            if (flat.lengthSqr() < 0.0001) {
                flat = this.getLookAngle();
            }
            flat = new Vec3(flat.x, 0.0, flat.z).normalize();
            Vec3 exit = target.position().subtract(flat.scale(2.4)).add(0.0, 8.4, 0.0);
            VoidRiftServerEffects.triggerVisual(serverLevel, exit, target.getEyePosition().subtract(exit));
            this.moveTo(exit.x, exit.y, exit.z, this.getYRot(), this.getXRot());
            this.beginAerialStrike(target, true);
        } else {
            this.beginLunge(target);
        }
    }

    /**
     * Starts 14 invulnerable ticks with gravity off. The void strike cooldown is set here to 76
     * ticks (bloodied) or 104.
     */
    private void beginVoidShift(LivingEntity target) {
        this.getNavigation().stop();
        this.voidShiftTicks = VOID_SHIFT_TOTAL_TICKS;
        this.voidStrikeCooldown = this.isBloodied() ? 76 : 104;
        this.setCombatState(STATE_VOID_SHIFT);
        this.setNoGravity(true);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.10));
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 entry = this.position().add(0.0, this.getBbHeight() * 0.72, 0.0).add(this.getLookAngle().scale(1.5));
            VoidRiftServerEffects.triggerVisual(serverLevel, entry, this.getLookAngle().reverse());
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.90, this.getZ(), 32, 0.32, 0.42, 0.32, 0.09);
            this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.05f, 0.58f);
        }
    }

    /**
     * The exit jump happens when the counter reaches 7 after its decrement, which is the 7th tick.
     * The timer is then zeroed so the aerial strike takes over. Losing the target ends the shift
     * and turns gravity back on.
     */
    private void tickVoidShift(@Nullable LivingEntity target) {
        this.getNavigation().stop();
        this.setCombatState(STATE_VOID_SHIFT);
        this.setNoGravity(true);
        this.fallDistance = 0.0f;
        this.setDeltaMovement(this.getDeltaMovement().scale(0.05));
        this.voidShiftTicks--;

        if (target == null || !target.isAlive()) {
            this.voidShiftTicks = 0;
            this.setNoGravity(false);
            this.setCombatState(STATE_COMBAT_IDLE);
            return;
        }

        this.getLookControl().setLookAt(target, 45.0f, 45.0f);
        if (this.voidShiftTicks == 7) {
            Vec3 exit = this.chooseVoidExit(target);
            if (this.level() instanceof ServerLevel serverLevel) {
                VoidRiftServerEffects.triggerVisual(serverLevel, exit.add(0.0, 0.75, 0.0), target.getEyePosition().subtract(exit));
                serverLevel.sendParticles(ParticleTypes.PORTAL, exit.x, exit.y + 0.75, exit.z, 28, 0.35, 0.32, 0.35, 0.08);
                this.level().playSound(null, target.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.95f, 0.72f);
            }
            this.moveTo(exit.x, exit.y, exit.z, this.getYRot(), this.getXRot());
            this.beginAerialStrike(target, false);
            this.voidShiftTicks = 0;
        }
    }

    /**
     * Half the time the angle is random. Otherwise it is the target's yaw plus 160 to 240 degrees.
     * The exit is 2.7 to 5.1 blocks out and 4.6 to 6.8 blocks above the target's feet.
     */
    private Vec3 chooseVoidExit(LivingEntity target) {
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        if (this.random.nextBoolean()) {
            angle = Math.toRadians(target.getYRot() + 160.0f + this.random.nextFloat() * 80.0f);
        }
        double radius = 2.7 + this.random.nextDouble() * 2.4;
        double height = 4.6 + this.random.nextDouble() * 2.2;
        return target.position().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
    }

    /**
     * The cooldown is set at the start and keeps counting during the 146 ticks. So the gap after
     * the ultimate ends is 260 − 146 = 114 ticks when bloodied, or 340 − 146 = 194 otherwise.
     */
    private void beginUltimate(LivingEntity target) {
        this.getNavigation().stop();
        this.ultimateTicks = ULTIMATE_TOTAL_TICKS;
        this.ultimateBladeShots = 0;
        this.ultimateVolleyDamageTicks = 0;
        this.ultimateRiftsOpened = false;
        this.ultimateBladesFired = false;
        for (int i = 0; i < this.ultimateBladeStarts.length; i++) {
            this.ultimateBladeStarts[i] = null;
        }
        this.ultimateCooldown = this.isBloodied() ? 260 : 340;
        this.ultimateGroundY = this.getY();
        this.setNoGravity(true);
        this.fallDistance = 0.0f;
        this.setCombatState(STATE_ULTIMATE);
        if (this.level() instanceof ServerLevel serverLevel) {
            this.level().playSound(null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.2f, 0.55f);
            this.level().playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.05f, 0.42f);
            serverLevel.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + this.getBbHeight() * 0.75, this.getZ(), 3, 0.4, 0.6, 0.4, 0.0);
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + this.getBbHeight() * 0.70, this.getZ(), 44, 0.65, 0.75, 0.65, 0.06);
        }
    }

    /**
     * elapsed is 1 on the first tick and 146 on the last. The lift eases up to 9.2 blocks over 26
     * ticks, using the same velocity steering as the summon with gains of 0.24, 0.06 and a range
     * of −0.22 to 0.56.
     */
    private void tickUltimate(@Nullable LivingEntity target) {
        this.getNavigation().stop();
        this.setCombatState(STATE_ULTIMATE);
        this.setNoGravity(true);
        this.fallDistance = 0.0f;
        this.ultimateTicks--;

        if (target == null || !target.isAlive()) {
            this.ultimateTicks = 0;
            this.setNoGravity(false);
            this.setCombatState(STATE_COMBAT_IDLE);
            // Losing the target cancels the ultimate without the closing strike. The cooldown
            // already set in beginUltimate still applies.
            return;
        }

        this.getLookControl().setLookAt(target, 45.0f, 45.0f);
        int elapsed = ULTIMATE_TOTAL_TICKS - this.ultimateTicks;
        double liftProgress = smoothServer(Math.min(1.0, elapsed / 26.0));
        double hover = Math.sin(this.tickCount * 0.18) * 0.12;
        double targetY = this.ultimateGroundY + 9.2 * liftProgress + hover;
        double dy = targetY - this.getY();
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.06, 0.0, 0.06)
                .add(0.0, Math.max(-0.22, Math.min(0.56, dy * 0.24)), 0.0));

        if (this.level() instanceof ServerLevel serverLevel) {
            // Fires on ticks where elapsed is 18, 24, 30, 36, 42, 48 and 54: seven bursts of three
            // zaps each.
            if (elapsed >= 18 && elapsed <= 54 && elapsed % 6 == 0) {
                this.emitUltimateLightning(serverLevel, 3);
            }
            // The damage countdown runs before the blade check, so after the volley at elapsed 116
            // it starts counting on 117 and lands at elapsed 130.
            if (this.ultimateVolleyDamageTicks > 0) {
                this.ultimateVolleyDamageTicks--;
                if (this.ultimateVolleyDamageTicks <= 0) {
                    this.dealUltimateVolleyHit(serverLevel, target);
                }
            }
            if (!this.ultimateRiftsOpened && elapsed >= ULTIMATE_RIFT_OPEN_ELAPSED_TICKS) {
                this.openUltimateRifts(serverLevel, target);
            }
            if (!this.ultimateBladesFired && elapsed >= ULTIMATE_BLADE_FIRE_ELAPSED_TICKS) {
                this.fireUltimateBladeVolley(serverLevel, target);
            }
            if (elapsed % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + this.getBbHeight() * 0.78, this.getZ(),
                        10, 0.58, 0.70, 0.58, 0.12);
                serverLevel.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + this.getBbHeight() * 0.72, this.getZ(),
                        12, 0.60, 0.72, 0.60, 0.16);
            }
        }

        // At the end the boss teleports 2.2 blocks short of the target and 7.6 blocks above it,
        // then dives in an aerial strike.
        if (this.ultimateTicks <= 0) {
            Vec3 flat = target.position().subtract(this.position());
            Vec3 direction = new Vec3(flat.x, 0.0, flat.z);
            if (direction.lengthSqr() < 0.0001) {
                direction = this.getLookAngle();
            }
            direction = new Vec3(direction.x, 0.0, direction.z).normalize();
            Vec3 exit = target.position().subtract(direction.scale(2.2)).add(0.0, 7.6, 0.0);
            if (this.level() instanceof ServerLevel serverLevel) {
                VoidRiftServerEffects.triggerVisual(serverLevel, exit, target.getEyePosition().subtract(exit));
                serverLevel.sendParticles(ParticleTypes.FLASH, exit.x, exit.y, exit.z, 2, 0.2, 0.2, 0.2, 0.0);
            }
            this.moveTo(exit.x, exit.y, exit.z, this.getYRot(), this.getXRot());
            this.beginAerialStrike(target, false);
        }
    }

    /**
     * Each zap runs from a random point 4 to 9.5 blocks out and 8 to 12 blocks up down to just
     * above the boss's eyes. It is sent as a payload to players within 72 blocks of the boss.
     */
    private void emitUltimateLightning(ServerLevel serverLevel, int count) {
        Vec3 to = this.getEyePosition().add(0.0, 0.3, 0.0);
        for (int i = 0; i < count; i++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double radius = 4.0 + this.random.nextDouble() * 5.5;
            Vec3 from = to.add(Math.cos(angle) * radius, 8.0 + this.random.nextDouble() * 4.0, Math.sin(angle) * radius);
            PacketDistributor.sendToPlayersNear(
                    serverLevel,
                    null,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    72.0,
                    new TCNetwork.NodeZapPayload(from.x, from.y, from.z, to.x, to.y, to.z)
            );
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 16, 0.50, 0.55, 0.50, 0.16);
        }
        this.level().playSound(null, this.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE,
                0.75f, 1.35f + this.random.nextFloat() * 0.18f);
    }

    /**
     * The 14 start points lie behind the boss, 3.2 to 7.6 blocks on the side away from the target,
     * up to 4.3 blocks to either side, and from 0.75 below to 3.35 above a point over its head.
     * The first four are raised another 0.9 blocks.
     */
    private void openUltimateRifts(ServerLevel serverLevel, LivingEntity target) {
        this.ultimateRiftsOpened = true;
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
        Vec3 forward = targetCenter.subtract(this.position());
        forward = new Vec3(forward.x, 0.0, forward.z);
        if (forward.lengthSqr() < 0.0001) {
            forward = this.getLookAngle();
        }
        forward = new Vec3(forward.x, 0.0, forward.z).normalize();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.80 + 0.35, 0.0);

        for (int i = 0; i < ULTIMATE_BLADE_COUNT; i++) {
            double lateral = (this.random.nextDouble() - 0.5) * 8.6;
            double vertical = -0.75 + this.random.nextDouble() * 4.1;
            double depth = 3.2 + this.random.nextDouble() * 4.4;
            if (i < 4) {
                vertical += 0.90;
            }
            Vec3 start = center.add(right.scale(lateral)).subtract(forward.scale(depth)).add(0.0, vertical, 0.0);
            this.ultimateBladeStarts[i] = start;
            VoidRiftServerEffects.triggerVisual(serverLevel, start, targetCenter.subtract(start));
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, start.x, start.y, start.z, 12, 0.18, 0.18, 0.18, 0.035);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, start.x, start.y, start.z, 8, 0.16, 0.16, 0.16, 0.045);
        }

        this.ultimateBladeShots = ULTIMATE_BLADE_COUNT;
        this.level().playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.10f, 0.62f);
        this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.90f, 0.48f);
        this.level().playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.95f, 0.78f);
    }

    /**
     * Opens the rifts first if they are not yet open, so the start points exist. Any empty slot
     * falls back to a point above the boss. The swords are launched here, but the damage is dealt
     * separately by dealUltimateVolleyHit 14 ticks later.
     */
    private void fireUltimateBladeVolley(ServerLevel serverLevel, LivingEntity target) {
        this.ultimateBladesFired = true;
        if (!this.ultimateRiftsOpened) {
            this.openUltimateRifts(serverLevel, target);
        }
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
        for (int i = 0; i < ULTIMATE_BLADE_COUNT; i++) {
            Vec3 start = this.ultimateBladeStarts[i];
            if (start == null) {
                start = this.position().add(0.0, this.getBbHeight() * 0.70 + 1.0, 0.0);
            }
            VoidRiftServerEffects.launchAttackSword(serverLevel, start, target.getId());
            serverLevel.sendParticles(ParticleTypes.CRIT, start.x, start.y, start.z, 10, 0.12, 0.12, 0.12, 0.06);
            serverLevel.sendParticles(ParticleTypes.FLAME, start.x, start.y, start.z, 7, 0.12, 0.12, 0.12, 0.035);
        }
        this.ultimateVolleyDamageTicks = 14;
        this.level().playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1.25f, 0.82f);
        this.level().playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1.30f, 1.18f);
        this.level().playSound(null, this.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 0.55f, 1.65f);
    }

    /**
     * One hit for the whole volley: 18 damage, or 24 when bloodied, doubled in phase 4 to 36 or
     * 48.
     */
    private void dealUltimateVolleyHit(ServerLevel serverLevel, LivingEntity target) {
        Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
        float damage = this.scaleBossDamage(18.0f + (this.isBloodied() ? 6.0f : 0.0f));
        boolean hurt = target.hurt(this.damageSources().mobAttack(this), damage);
        if (hurt) {
            this.applyPhaseFourDebuffs(target);
        }
        serverLevel.sendParticles(ParticleTypes.FLASH, targetCenter.x, targetCenter.y, targetCenter.z,
                2, 0.25, 0.25, 0.25, 0.0);
        serverLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR, targetCenter.x, targetCenter.y, targetCenter.z,
                12, 0.42, 0.35, 0.42, 0.08);
        serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, targetCenter.x, targetCenter.y, targetCenter.z,
                28, 0.50, 0.45, 0.50, 0.08);
        this.level().playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 0.95f, 1.28f);
        this.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.HOSTILE, 1.15f, 0.70f);
    }

    /**
     * Gravity returns and the boss is launched at the target's eyes, at speed 1.56 after a summon
     * and 1.42 otherwise. The flight runs through tickLunge for 22 or 18 ticks with the
     * void-strike reach and damage.
     */
    private void beginAerialStrike(LivingEntity target, boolean postSummon) {
        this.setNoGravity(false);
        Vec3 aim = target.getEyePosition().add(0.0, -0.15, 0.0).subtract(this.position());
        if (aim.lengthSqr() < 0.0001) {
            aim = this.getLookAngle();
        }
        Vec3 direction = aim.normalize();
        this.setDeltaMovement(direction.scale(postSummon ? 1.56 : 1.42));
        this.hasImpulse = true;
        this.lungeTicks = postSummon ? 22 : VOID_STRIKE_TOTAL_TICKS;
        this.lungeCooldown = this.isBloodied() ? 42 : 56;
        this.lungeHit = false;
        this.voidStrikeHit = false;
        this.voidStrikeActive = true;
        this.fallDistance = 0.0f;
        this.setCombatState(STATE_VOID_STRIKE);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.8, this.getZ(), 18, 0.22, 0.22, 0.22, 0.06);
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.8, this.getZ(), 18, 0.28, 0.28, 0.28, 0.06);
            this.level().playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1.15f, 0.58f);
        }
    }

    /**
     * Only blinks when the horizontal distance is at least 7. It moves min(4.8, distance − 5.4)
     * blocks along the flat direction: 9 blocks gives 3.6 and 13 gives 4.8. Height is unchanged,
     * and the move is skipped if the box at the destination would collide.
     */
    private void blinkTowardTarget(LivingEntity target) {
        Vec3 toTarget = target.position().subtract(this.position());
        Vec3 flat = new Vec3(toTarget.x, 0.0, toTarget.z);
        double distance = flat.length();
        if (distance < 7.0) {
            return;
        }

        Vec3 direction = flat.normalize();
        Vec3 destination = this.position().add(direction.scale(Math.min(4.8, distance - 5.4)));
        if (!this.level().noCollision(this, this.getBoundingBox().move(destination.subtract(this.position())))) {
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.65, this.getZ(), 14, 0.25, 0.22, 0.25, 0.04);
        }
        this.moveTo(destination.x, destination.y, destination.z, this.getYRot(), this.getXRot());
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 0.65, this.getZ(), 16, 0.25, 0.22, 0.25, 0.05);
            this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.55f, 1.05f);
        }
    }

    /**
     * Counts as melee when a living attacker struck directly, with no separate direct entity such
     * as a projectile, from within about 4.24 blocks (18 squared).
     */
    private boolean isMeleeDamage(DamageSource source) {
        Entity attacker = source.getEntity();
        Entity direct = source.getDirectEntity();
        return attacker instanceof LivingEntity
                && (direct == null || direct == attacker)
                && attacker.distanceToSqr(this) < 18.0;
    }

    /**
     * Raises the dodge cooldown to at least 12 ticks before any effects, so a block is not
     * followed by an instant dodge.
     */
    private void emitBladeBlock(@Nullable Entity attacker) {
        this.dodgeCooldown = Math.max(this.dodgeCooldown, 12);
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 center = this.getEyePosition().add(0.0, -0.28, 0.0);
        if (attacker != null) {
            Vec3 toward = attacker.getEyePosition().subtract(center);
            if (toward.lengthSqr() > 0.0001) {
                center = center.add(toward.normalize().scale(0.45));
            }
        }
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 14, 0.18, 0.18, 0.18, 0.08);
        serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, 10, 0.16, 0.16, 0.16, 0.06);
        this.level().playSound(null, this.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.95f, 0.62f);
        this.level().playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 0.55f, 1.35f);
    }

    /**
     * Doubles the boss's scripted damage in phase 4. Ordinary melee from doHurtTarget does not
     * pass through here.
     */
    private float scaleBossDamage(float damage) {
        return this.battlePhase >= 4 ? damage * 2.0f : damage;
    }

    /**
     * Amplifier 1 is level II of each effect, lasting 120 ticks (6 seconds). Nothing is applied
     * before phase 4.
     */
    private void applyPhaseFourDebuffs(LivingEntity target) {
        if (this.battlePhase < 4) {
            return;
        }
        target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 120, 1));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
    }

    /**
     * With the base 12 attack and a 1.45 multiplier this is 17.4 damage, or 34.8 in phase 4.
     * Knockback is applied even when the hurt call fails.
     */
    private void dealCleaveHit(LivingEntity target, float multiplier, double knockback) {
        float damage = this.scaleBossDamage((float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier);
        boolean hurt = target.hurt(this.damageSources().mobAttack(this), damage);
        if (hurt) {
            this.applyPhaseFourDebuffs(target);
        }
        target.knockback(knockback, this.getX() - target.getX(), this.getZ() - target.getZ());
        if (this.level() instanceof ServerLevel serverLevel) {
            Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 3, 0.10, 0.10, 0.10, 0.0);
            serverLevel.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 14, 0.35, 0.22, 0.35, 0.04);
            serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 16, 0.42, 0.35, 0.42, 0.03);
            this.level().playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.10f, 0.54f);
        }
    }

    /**
     * A flat dash toward the target at 0.92 (1.08 when bloodied) plus a small hop. If the target
     * is directly above or below, it returns without starting, leaving the cooldown untouched.
     */
    private void beginLunge(LivingEntity target) {
        this.setNoGravity(false);
        Vec3 delta = target.position().subtract(this.position());
        Vec3 direction = new Vec3(delta.x, 0.0, delta.z);
        if (direction.lengthSqr() < 0.0001) {
            return;
        }
        direction = direction.normalize();
        this.setDeltaMovement(direction.scale(this.isBloodied() ? 1.08 : 0.92).add(0.0, 0.08, 0.0));
        this.hasImpulse = true;
        this.lungeTicks = LUNGE_TOTAL_TICKS;
        this.lungeCooldown = this.isBloodied() ? 54 : 76;
        this.lungeHit = false;
        this.voidStrikeActive = false;
        this.setCombatState(STATE_LUNGE);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.9, this.getZ(), 16, 0.28, 0.22, 0.28, 0.04);
            this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.75f, 0.82f);
        }
    }

    private void tickLunge(@Nullable LivingEntity target) {
        // The strike kind is remembered from its start, so a void strike keeps its larger reach
        // (about 3.1 blocks, 9.5 squared) and its damage bonus for the whole flight.
        boolean voidStrike = this.voidStrikeActive || this.getCombatState() == STATE_VOID_STRIKE;
        this.lungeTicks--;
        this.fallDistance = 0.0f;
        this.setCombatState(voidStrike ? STATE_VOID_STRIKE : STATE_LUNGE);
        // A normal lunge reaches about 2.65 blocks (7 squared). With the base 12 attack, the
        // damage is 15, or 17 when bloodied, plus 6 for a void strike, and all of it is doubled in
        // phase 4.
        if (target != null && target.isAlive() && !this.lungeHit && this.distanceToSqr(target) < (voidStrike ? 9.5 : 7.0)) {
            this.lungeHit = true;
            this.voidStrikeHit = voidStrike;
            float damage = this.scaleBossDamage((float) this.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    + (this.isBloodied() ? 5.0f : 3.0f)
                    + (voidStrike ? 6.0f : 0.0f));
            boolean hurt = target.hurt(this.damageSources().mobAttack(this), damage);
            if (hurt) {
                this.applyPhaseFourDebuffs(target);
            }
            target.knockback(voidStrike ? 1.75 : 1.25, this.getX() - target.getX(), this.getZ() - target.getZ());
            if (this.level() instanceof ServerLevel serverLevel) {
                Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
                serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, voidStrike ? 4 : 2, 0.08, 0.08, 0.08, 0.0);
                serverLevel.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z, voidStrike ? 30 : 18, 0.40, 0.35, 0.40, 0.06);
                serverLevel.sendParticles(ParticleTypes.CRIT, center.x, center.y, center.z, voidStrike ? 18 : 8, 0.35, 0.20, 0.35, 0.08);
                this.level().playSound(null, target.blockPosition(),
                        voidStrike ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.PLAYER_ATTACK_STRONG,
                        SoundSource.HOSTILE, voidStrike ? 0.85f : 1.05f, voidStrike ? 1.35f : 0.68f);
            }
        }
        // At the end the momentum is cut to 35% and gravity is restored, since aerial strikes
        // begin from a no-gravity state.
        if (this.lungeTicks <= 0) {
            this.setCombatState(STATE_COMBAT_IDLE);
            this.setDeltaMovement(this.getDeltaMovement().scale(0.35));
            this.setNoGravity(false);
            this.fallDistance = 0.0f;
        }
    }

    private void equipCrimsonBlade() {
        ItemStack stack = new ItemStack(TCItems.HIEROPHANT_SACRED_SWORD.get());
        this.setItemSlot(EquipmentSlot.MAINHAND, stack);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        this.setBladeSummoned(true);
    }

    /**
     * Writing the same state again keeps stateTicks counting. Only a real change restarts it.
     */
    private void setCombatState(int state) {
        int oldState = this.entityData.get(DATA_COMBAT_STATE);
        if (oldState != state) {
            this.stateTicks = 0;
            this.entityData.set(DATA_STATE_TICKS, 0);
        }
        this.entityData.set(DATA_COMBAT_STATE, state);
    }

    private void setBladeSummoned(boolean summoned) {
        this.bladeSummoned = summoned;
        this.entityData.set(DATA_BLADE_SUMMONED, summoned);
    }

    /**
     * Counts as moving when the horizontal speed is above 0.01 blocks per tick (0.0001 squared) or
     * a navigation path is still active.
     */
    private boolean isMovingOnServer() {
        Vec3 movement = this.getDeltaMovement();
        return movement.x * movement.x + movement.z * movement.z > 0.0001
                || !this.getNavigation().isDone();
    }

    /**
     * True at or below half of max health, which is 90 of 180.
     */
    private boolean isBloodied() {
        return this.getHealth() <= this.getMaxHealth() * 0.5f;
    }

    // Smoothstep easing with the input clamped to [0, 1].
    private static double smoothServer(double value) {
        double t = Math.max(0.0, Math.min(1.0, value));
        // For example, t = 0.5 gives 0.25 × 2 = 0.5, and t = 0.25 gives 0.0625 × 2.5 = 0.15625.
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * More spores when bloodied (5 against 2). Portal wisps appear on about one call in three once
     * the blade is out.
     */
    private void emitAmbientParticles(ServerLevel level) {
        double y = this.getY() + this.getBbHeight() * 0.62;
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), y, this.getZ(), this.isBloodied() ? 5 : 2,
                0.25, 0.38, 0.25, 0.004);
        if (this.bladeSummoned && this.random.nextInt(3) == 0) {
            level.sendParticles(ParticleTypes.PORTAL, this.getX(), y, this.getZ(), 2,
                    0.20, 0.25, 0.20, 0.01);
        }
    }

    /**
     * As the summon runs, the emission point climbs from 0.45 to 0.80 of the boss's height and
     * widens. Flames join past 62% progress.
     */
    private void emitSummonParticles(ServerLevel level) {
        double progress = 1.0 - this.summonTicks / (double) SUMMON_TOTAL_TICKS;
        double y = this.getY() + this.getBbHeight() * (0.45 + progress * 0.35);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), y, this.getZ(), 4,
                0.18 + progress * 0.18, 0.20, 0.18 + progress * 0.18, 0.03);
        if (progress > 0.62) {
            level.sendParticles(ParticleTypes.FLAME, this.getX(), y, this.getZ(), 2,
                    0.12, 0.12, 0.12, 0.01);
        }
    }

    /**
     * A melee goal at speed 1.08 that keeps pursuing an unseen target. It is allowed only with the
     * blade out and outside cinematic actions, and stops as soon as either condition fails.
     */
    private static final class HierophantMeleeGoal extends MeleeAttackGoal {
        private final CrimsonHierophantEntity hierophant;

        private HierophantMeleeGoal(CrimsonHierophantEntity hierophant) {
            super(hierophant, 1.08, true);
            this.hierophant = hierophant;
        }

        @Override
        public boolean canUse() {
            return this.hierophant.bladeSummoned && !this.hierophant.isCinematicLocked() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return this.hierophant.bladeSummoned && !this.hierophant.isCinematicLocked() && super.canContinueToUse();
        }
    }
}
