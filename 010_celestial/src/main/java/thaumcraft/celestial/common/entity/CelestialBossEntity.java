/*
 * A server-driven boss monster that runs one of six variants chosen by Kind, each with its own
 * stats, sounds and timed skills. Every server AI tick, customServerAiStep updates the boss bar,
 * scales health on the first tick, checks the piglin stun thresholds, and then takes one of two
 * paths. If a skill is active it advances that skill's timeline, with tickActiveSkill passing the
 * elapsed tick to the per-kind method. Otherwise it counts down the cooldown and starts a random
 * action from CelestialBossActions, avoiding the one just used. The current state, its remaining
 * ticks and its duration are mirrored into synced entity data for clients. All outgoing damage
 * goes through damageVictim, and incoming damage is capped in hurt.
 */
package thaumcraft.celestial.common.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialSounds;

public final class CelestialBossEntity extends Monster {
    /**
     * Damage type key that damageVictim uses to build the damage source for every hit this boss
     * deals, whether melee or skill.
     */
    private static final ResourceKey<DamageType> BOSS_TRUE_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "boss_true_damage")
    );
    /**
     * Combat states kept in DATA_STATE. SKILL_n is the state for the action at list index n-1 of
     * this kind's CelestialBossActions list, because skills start as SKILL_1 + index.
     */
    public static final int IDLE = 0;
    public static final int SKILL_1 = 1;
    public static final int SKILL_2 = 2;
    public static final int SKILL_3 = 3;
    public static final int SKILL_4 = 4;
    public static final int SKILL_5 = 5;
    public static final int SKILL_6 = 6;
    public static final int SKILL_7 = 7;
    public static final int SKILL_8 = 8;
    public static final int SKILL_9 = 9;
    /**
     * Used only by the piglin glutton's health-threshold stun. It has no action entry, so
     * tickActiveSkill handles it separately.
     */
    public static final int STUNNED = 10;
    /**
     * Per-variant constants. id builds the translation key of the boss bar name. health is the
     * per-player base max health that scaleEncounterForPlayers multiplies. damage and speed become
     * attributes, and color tints the boss bar.
     */
    public enum Kind {
        DECEPTOR("deceptor", 30_000.0, 60.0, 0.30, BossEvent.BossBarColor.RED),
        AKAZA("akaza", 36_000.0, 72.0, 0.35, BossEvent.BossBarColor.PINK),
        PIGLIN_GLUTTON("piglin_glutton", 48_000.0, 88.0, 0.25, BossEvent.BossBarColor.YELLOW),
        ENCHANTER("enchanter", 34_000.0, 68.0, 0.28, BossEvent.BossBarColor.PURPLE),
        CELESTIAL_DRAGON("celestial_dragon", 80_000.0, 110.0, 0.30, BossEvent.BossBarColor.BLUE),
        DIMMER_SISTER("dimmer_sister", 40_000.0, 76.0, 0.34, BossEvent.BossBarColor.WHITE);

        public final String id;
        public final double health;
        public final double damage;
        public final double speed;
        public final BossEvent.BossBarColor color;

        Kind(String id, double health, double damage, double speed, BossEvent.BossBarColor color) {
            this.id = id;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.color = color;
        }
    }

    /**
     * Current combat state, synced so client code can read it through combatState().
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(CelestialBossEntity.class, EntityDataSerializers.INT);

    /**
     * Ticks left in the current state. Each active tick rewrites it from stateTicks, so clients
     * see the same countdown.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE_TICKS =
            SynchedEntityData.defineId(CelestialBossEntity.class, EntityDataSerializers.INT);

    /**
     * Length of the most recent state started with a positive tick count. Returning to IDLE leaves
     * it unchanged, so duration minus remaining ticks gives the elapsed time while a state runs.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE_DURATION =
            SynchedEntityData.defineId(CelestialBossEntity.class, EntityDataSerializers.INT);

    private final Kind kind;
    private final ServerBossEvent bossEvent;
    /**
     * Server-side countdown of the active state. Zero means no skill or stun is running, and
     * customServerAiStep uses that to decide between advancing a skill and picking a new one.
     */
    private int stateTicks;
    /**
     * Ticks before the next skill may start. It only counts down while the boss has a live target
     * and no state is running, so the first skill comes at least 35 such ticks after spawning.
     */
    private int skillCooldown = 35;
    /**
     * Index into this kind's action list of the last randomly chosen skill, or -1 before any. It
     * exists only to stop the same skill from being picked twice in a row.
     */
    private int lastAction = -1;
    /**
     * Number of the three piglin health thresholds (70%, 40%, 10%) already passed. It only grows,
     * so each stun fires once.
     */
    private int piglinStunStage;
    /**
     * Saved to NBT so that the first-tick health scaling does not run again when the entity is
     * loaded and its tickCount restarts.
     */
    private boolean encounterScaled;
    /**
     * Landing point for the dragon's SKILL_4 slam. It is recorded when the skill starts so the
     * teleport 80 ticks later hits the warned spot, not wherever the target has moved.
     */
    private Vec3 dragonSlamTarget;

    /**
     * Takes the variant as an argument, so each Kind needs its own EntityType registration that
     * passes it in.
     */
    public CelestialBossEntity(EntityType<? extends CelestialBossEntity> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        // Kill experience is 180 for the dragon and 90 for every other kind.
        this.xpReward = kind == Kind.CELESTIAL_DRAGON ? 180 : 90;
        this.setPersistenceRequired();
        // The dragon's bar is drawn with 20 notches; the other kinds use a plain progress bar.
        this.bossEvent = new ServerBossEvent(
                Component.translatable("entity.thaumcraftcelestial." + kind.id),
                kind.color,
                kind == Kind.CELESTIAL_DRAGON
                        ? BossEvent.BossBarOverlay.NOTCHED_20
                        : BossEvent.BossBarOverlay.PROGRESS
        );
        // Only the dragon darkens the sky of players who see its bar.
        this.bossEvent.setDarkenScreen(kind == Kind.CELESTIAL_DRAGON);
    }

    public Kind kind() {
        return this.kind;
    }

    /**
     * These three getters read synced data, so they return the same values on the client as on the
     * server.
     */
    public int combatState() {
        return this.entityData.get(DATA_STATE);
    }

    public int combatStateTicks() {
        return this.entityData.get(DATA_STATE_TICKS);
    }

    public int combatStateDuration() {
        return this.entityData.get(DATA_STATE_DURATION);
    }

    /**
     * 调试接口：直接进入选中招式，跳过技能 CD，便于完整观察出招与命中。
     */
    public boolean forceSkill(int oneBasedIndex) {
        // Debug entry that starts skill number oneBasedIndex immediately, skipping the cooldown
        // and the random pick. Indexes outside 1 to the action count return false and change
        // nothing.
        if (oneBasedIndex < 1 || oneBasedIndex > CelestialBossActions.actions(kind).size()) {
            return false;
        }
        CelestialBossActions.Action action = CelestialBossActions.actions(kind).get(oneBasedIndex - 1);
        // For example, index 3 starts SKILL_3 with the duration of list entry 2 and sets a
        // cooldown of 20 ticks. lastAction is not updated, so the next random pick may choose the
        // same skill.
        this.beginSkill(SKILL_1 + oneBasedIndex - 1, action.duration(), 20);
        return true;
    }

    /**
     * Builds the attribute set for one kind. The MAX_HEALTH given here is the single-player value;
     * scaleEncounterForPlayers later rewrites the base value. The dragon gets higher armor and
     * toughness, and Akaza has lower knockback resistance than the rest.
     */
    public static AttributeSupplier.Builder attributes(Kind kind) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, kind.health)
                .add(Attributes.ATTACK_DAMAGE, kind.damage)
                .add(Attributes.ARMOR, kind == Kind.CELESTIAL_DRAGON ? 30.0 : 22.0)
                .add(Attributes.ARMOR_TOUGHNESS, kind == Kind.CELESTIAL_DRAGON ? 18.0 : 12.0)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == Kind.AKAZA ? 0.72 : 0.90)
                .add(Attributes.ATTACK_KNOCKBACK, 1.25);
    }

    /**
     * Registers the three synced values. All start at IDLE and zero, matching a boss with no
     * running skill.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, IDLE);
        builder.define(DATA_STATE_TICKS, 0);
        builder.define(DATA_STATE_DURATION, 0);
    }

    /**
     * The vanilla goals drive walking and plain melee between skills. Skill timing comes from
     * customServerAiStep, not from these goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // MeleeAttackGoal's attacks go through doHurtTarget, so basic hits use the same damage
        // path as skills.
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.05, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.72));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Targeting first retaliates against whoever hurt the boss, then falls back to the nearest
        // player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Adding and removing players as tracking starts and stops limits the boss bar to players near
     * enough to track this entity.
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
     * Runs the boss's per-tick logic on the server. The order matters: bar and scaling first, then
     * the stun check, then the target check that can cancel everything, then either the active
     * skill or skill selection.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Clamped so a health value below zero still gives a valid bar fraction.
        this.bossEvent.setProgress(Math.max(0.0F, this.getHealth() / this.getMaxHealth()));
        // tickCount is 1 on the first server AI tick. Scaling runs here rather than in the
        // constructor so that players near the spawn point can be counted.
        if (this.tickCount == 1) {
            this.scaleEncounterForPlayers();
            this.playSpawnSound();
        }
        // Footstep sounds only play while no state is active.
        this.tickAuthoredMovementSounds();
        if (this.kind == Kind.PIGLIN_GLUTTON && this.tickCount % 240 == 0) {
            this.playAuthored("boss.piglin.piglin_glutton_idle", 0.4F);
        }
        // The stun check runs only between skills, and at most one threshold fires per tick.
        // Example: a glutton with 48,000 max health at 33,000 health has a ratio of 0.6875, which
        // is at or below 0.70. Stage 0 then becomes stage 1 and a 240-tick stun starts. If health
        // is already under 40%, the next stun begins as soon as this one ends.
        if (this.kind == Kind.PIGLIN_GLUTTON && this.stateTicks == 0 && this.piglinStunStage < 3) {
            float stunRatio = switch (this.piglinStunStage) {
                case 0 -> 0.70F;
                case 1 -> 0.40F;
                default -> 0.10F;
            };
            if (this.getHealth() / this.getMaxHealth() <= stunRatio) {
                this.piglinStunStage++;
                // The stun sets stateTicks to 240. The active-state branch below then runs in this
                // same tick at elapsed 0, unless the target check returns first.
                this.setState(STUNNED, 240);
                this.playAuthored("boss.piglin.piglin_glutton_damaged_to_stunned", 2.2F);
            }
        }

        // Without a live target the boss returns to IDLE, which also zeroes stateTicks. A lost
        // target therefore cancels any running skill or stun, and while it has no target there is
        // no regeneration and no cooldown countdown.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            if (this.combatState() != IDLE) {
                this.setState(IDLE, 0);
            }
            return;
        }
        // Regenerates once a second (every 20 ticks) by 0.15% of max health, at least 1. Example:
        // a single-player Deceptor with 30,000 max health heals 45 per second.
        if (this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(Math.max(1.0F, this.getMaxHealth() * 0.0015F));
        }
        this.getLookControl().setLookAt(target, 40.0F, 40.0F);

        // The elapsed tick is computed from stateTicks before the decrement. A skill with duration
        // 40 therefore sees t from 0 to 39, then returns to IDLE on the tick that reaches zero.
        if (this.stateTicks > 0) {
            this.faceTarget(target);
            this.tickActiveSkill((ServerLevel) this.level(), target);
            this.stateTicks--;
            this.entityData.set(DATA_STATE_TICKS, this.stateTicks);
            if (this.stateTicks == 0) {
                this.setState(IDLE, 0);
            }
            return;
        }

        // The cooldown set when a skill started only starts counting here, after that skill has
        // finished.
        if (this.skillCooldown > 0) {
            this.skillCooldown--;
        }
        if (this.skillCooldown <= 0) {
            java.util.List<CelestialBossActions.Action> actions = CelestialBossActions.actions(this.kind);
            int selected = this.random.nextInt(actions.size());
            // On a repeat pick, adds an offset of 1 to size-1 and wraps, which lands on one of the
            // other indexes at random. Example: with 5 actions and last index 2, a repeat of 2
            // becomes 3, 4, 0 or 1. With only one action the repeat is kept.
            if (actions.size() > 1 && selected == this.lastAction) {
                selected = (selected + 1 + this.random.nextInt(actions.size() - 1)) % actions.size();
            }
            this.lastAction = selected;
            CelestialBossActions.Action action = actions.get(selected);
            // Each random skill is followed by a cooldown of 18 to 35 idle ticks.
            this.beginSkill(SKILL_1 + selected, action.duration(), 18 + this.random.nextInt(18));
        }
    }

    /**
     * Multiplies max health by the number of living, non-spectator players within 96 blocks,
     * counting at least one, then refills health to the new maximum. Example: Akaza with two
     * players nearby gets 72,000. The base value is always kind.health times the count, so the
     * result does not compound.
     */
    private void scaleEncounterForPlayers() {
        if (this.encounterScaled || !(this.level() instanceof ServerLevel server)) {
            return;
        }
        int players = server.getEntitiesOfClass(
                ServerPlayer.class,
                this.getBoundingBox().inflate(96.0),
                player -> player.isAlive() && !player.isSpectator()
        ).size();
        // Zero players still gives a multiplier of one, so the boss never ends up below its
        // single-player health.
        double multiplier = Math.max(1, players);
        var maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(this.kind.health * multiplier);
        }
        // The new maximum only takes effect on the attribute, so current health is raised to match
        // here.
        this.setHealth(this.getMaxHealth());
        this.encounterScaled = true;
    }

    /**
     * Ticks after spawning during which hurt rejects damage that has a causing entity: 90 for the
     * glutton, 120 for the dragon, 60 for the others.
     */
    private int spawnProtectionTicks() {
        return switch (this.kind) {
            case PIGLIN_GLUTTON -> 90;
            case CELESTIAL_DRAGON -> 120;
            default -> 60;
        };
    }

    /**
     * On the server, ignores entity-caused damage during spawn protection and caps each hit. The
     * cap is 1% of max health divided by the square root of the number of living bosses within 64
     * blocks (this boss included), but never below 20. Example: a lone 30,000-health boss takes at
     * most 300 per hit; with four bosses nearby the limit is 150. Client-side calls pass through
     * uncapped.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.level().isClientSide) {
            // Damage with no causing entity still applies during protection.
            if (this.tickCount <= this.spawnProtectionTicks() && source.getEntity() != null) {
                return false;
            }
            // Count of living bosses within 64 blocks, this one included. The max keeps it at
            // least one for the square root.
            int alliedBosses = Math.max(1, this.level().getEntitiesOfClass(
                    CelestialBossEntity.class,
                    this.getBoundingBox().inflate(64.0),
                    boss -> boss.isAlive()
            ).size());
            float capRatio = 0.01F / (float) Math.sqrt(alliedBosses);
            amount = Math.min(amount, Math.max(20.0F, this.getMaxHealth() * capRatio));
        }
        return super.hurt(source, amount);
    }

    /** 普通攻击也走同一套联段伤害；重击由动作帧再乘倍率。 */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (target instanceof LivingEntity living) {
            this.swing(InteractionHand.MAIN_HAND, true);
            this.damageVictim(living, 1.0F);
            return true;
        }
        return false;
    }

    /**
     * Every boss hit ends here. The damage is attack damage times the skill multiplier times a
     * group bonus, then limited by the victim's own max health. Whatever the vanilla hurt call
     * fails to remove from health is then taken off directly. Players with invulnerable abilities
     * are skipped.
     */
    private void damageVictim(LivingEntity victim, float multiplier) {
        if (victim instanceof Player player && player.getAbilities().invulnerable) {
            return;
        }
        // Counts living bosses within 48 blocks, including this one, to set the group bonus.
        int alliedBosses = Math.max(1, this.level().getEntitiesOfClass(
                CelestialBossEntity.class,
                this.getBoundingBox().inflate(48.0),
                boss -> boss.isAlive()
        ).size());
        // Each other boss adds 15%, up to 2.5 times (reached with 11 bosses). Example: three
        // bosses give 1.3.
        float synergy = Math.min(2.5F, 1.0F + (alliedBosses - 1) * 0.15F);
        float authored = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier * synergy;
        // No single hit may exceed 18% of the victim's max health, with a floor of 5. Example: a
        // Deceptor (60 damage) against a 20-health player gives max(5, 3.6) = 5.
        float healthBound = Math.max(5.0F, victim.getMaxHealth() * 0.18F);
        float intended = Math.min(authored, healthBound);
        DamageSource source = this.level().damageSources().source(BOSS_TRUE_DAMAGE, this, this);
        float before = victim.getHealth();
        victim.hurt(source, intended);
        // Measures the real health drop, so armor, resistance, absorption or damage immunity that
        // lowered the hit can be made up below.
        float applied = Math.max(0.0F, before - victim.getHealth());
        float missing = intended - applied;
        // Example: 5 intended and 2 applied leaves 3 missing, so a player at 18 is set to 15. If
        // the remainder would reach zero, the victim is killed through die with the same source.
        // Differences of 0.01 or less, or a victim that is no longer alive, are left alone.
        if (missing > 0.01F && victim.isAlive()) {
            float remainingHealth = victim.getHealth() - missing;
            if (remainingHealth <= 0.0F) {
                victim.setHealth(0.0F);
                victim.die(source);
            } else {
                victim.setHealth(remainingHealth);
            }
        }
    }

    /**
     * Starts a skill: sets the state and duration, stores the cooldown that will apply after it
     * ends, stops pathing and snaps to face the target.
     */
    private void beginSkill(int state, int duration, int cooldown) {
        // setState must come first, because playActionSound reads combatState() to choose volume
        // and pitch for the new skill.
        this.setState(state, duration);
        this.skillCooldown = cooldown;
        this.getNavigation().stop();
        LivingEntity target = this.getTarget();
        if (target != null) {
            this.faceTarget(target);
        }
        // Looked up again by state so that forced and random skills both find the action entry.
        CelestialBossActions.Action action = CelestialBossActions.action(this.kind, state);
        this.playActionSound(action, target);
    }

    /**
     * Plays the action's own sound at skill start, but only for the dragon, Akaza and the glutton.
     * A null action or a null sound plays nothing.
     */
    private void playActionSound(CelestialBossActions.Action action, LivingEntity target) {
        if (action == null || action.sound() == null) {
            return;
        }
        // Dragon skills use volume 30, except SKILL_5 at 10. SKILL_3 and SKILL_5 use pitch 0.95,
        // SKILL_1 and SKILL_4 use 0.50, and the rest use 1.0.
        if (this.kind == Kind.CELESTIAL_DRAGON) {
            float volume = this.combatState() == SKILL_5 ? 10.0F : 30.0F;
            float pitch = switch (this.combatState()) {
                case SKILL_3, SKILL_5 -> 0.95F;
                case SKILL_1, SKILL_4 -> 0.50F;
                default -> 1.00F;
            };
            this.playAuthored(action.sound(), volume, pitch);
            // For the dragon's SKILL_4 the same sound also plays at the target's position, in
            // addition to the boss.
            if (this.combatState() == SKILL_4 && target != null) {
                this.level().playSound(
                        null,
                        target.getX(), target.getY(), target.getZ(),
                        CelestialSounds.get(action.sound()),
                        SoundSource.HOSTILE,
                        volume,
                        pitch
                );
            }
        } else if (this.kind == Kind.AKAZA) {
            // Akaza's SKILL_5 and SKILL_6 are played at volume 5, the rest at 4.
            this.playAuthored(action.sound(),
                    this.combatState() == SKILL_5 || this.combatState() == SKILL_6 ? 5.0F : 4.0F);
        } else if (this.kind == Kind.PIGLIN_GLUTTON) {
            this.playAuthored(action.sound(), 1.0F);
        }
    }

    /**
     * Central state setter: it keeps the stateTicks field and the synced tick count equal.
     */
    private void setState(int state, int ticks) {
        this.entityData.set(DATA_STATE, state);
        this.stateTicks = ticks;
        this.entityData.set(DATA_STATE_TICKS, ticks);
        // Only a positive tick count replaces the stored duration, so going IDLE with 0 keeps the
        // last duration.
        if (ticks > 0) {
            this.entityData.set(DATA_STATE_DURATION, ticks);
        }
        // Returning to IDLE stops pathing.
        if (state == IDLE) {
            this.getNavigation().stop();
        }
    }

    /**
     * Works out the elapsed tick t of the running state and passes it to the per-kind timeline.
     */
    private void tickActiveSkill(ServerLevel level, LivingEntity target) {
        if (this.combatState() == STUNNED) {
            // The stun has no action entry, so its elapsed time comes from the synced duration:
            // 240 minus the remaining ticks. It plays sounds at 30 and 150 and does nothing else.
            int elapsed = this.combatStateDuration() - this.stateTicks;
            if (elapsed == 30) {
                this.playAuthored("boss.piglin.piglin_glutton_stunned_standing", 2.0F);
            }
            if (elapsed == 150) {
                this.playAuthored("boss.piglin.piglin_glutton_stunned_to_idle", 2.0F);
            }
            return;
        }
        CelestialBossActions.Action action = CelestialBossActions.action(this.kind, this.combatState());
        if (action == null) {
            return;
        }
        // Example: an action of duration 60 starts with 60 remaining, so t is 0; with 1 remaining,
        // t is 59.
        int elapsed = action.duration() - this.stateTicks;
        switch (this.kind) {
            case DECEPTOR -> this.tickDeceptor(level, target, this.combatState(), elapsed);
            case AKAZA -> this.tickAkaza(level, target, this.combatState(), elapsed);
            case PIGLIN_GLUTTON -> this.tickPiglin(level, target, this.combatState(), elapsed);
            case ENCHANTER -> this.tickEnchanter(level, target, this.combatState(), elapsed);
            case CELESTIAL_DRAGON -> this.tickDragon(level, target, this.combatState(), elapsed);
            case DIMMER_SISTER -> this.tickDimmer(level, target, this.combatState(), elapsed);
        }
    }

    /**
     * Deceptor timeline. The first block plays cues by tick, and the second applies effects.
     * SKILL_1 and SKILL_2 strike at t 6, SKILL_3 is a web, SKILL_4 a slowing shot, and SKILL_5
     * summons minions.
     */
    private void tickDeceptor(ServerLevel level, LivingEntity target, int state, int t) {
        if (state == SKILL_1) {
            if (t == 0) this.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1.4F, 1.8F);
            if (t == 3) this.playSound(SoundEvents.SPIDER_AMBIENT, 1.4F, 1.3F);
        } else if (state == SKILL_2) {
            if (t == 3) this.playSound(SoundEvents.SPIDER_AMBIENT, 1.4F, 1.3F);
            if (t == 6) {
                this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.3F, 1.4F);
                this.playSound(SoundEvents.SPIDER_AMBIENT, 1.4F, 2.3F);
            }
        } else if (state == SKILL_3) {
            if (t == 0) {
                this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.1F, 1.5F);
                this.playSound(SoundEvents.WITHER_AMBIENT, 1.3F, 2.5F);
            }
            if (t == 17) {
                this.playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 0.5F);
            }
        } else if (state == SKILL_4) {
            if (t == 0) this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.1F, 1.5F);
            if (t == 9) this.playSound(SoundEvents.BAT_TAKEOFF, 2.0F, 1.2F);
            if (t == 46) this.playSound(SoundEvents.GENERIC_BIG_FALL, 3.4F, 0.6F);
        } else if (state == SKILL_5) {
            if (t == 0) this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.1F, 1.2F);
        }

        // The web's centre is 8 blocks ahead along the current look direction. Because the boss is
        // turned to face the target every active tick, the centre follows the target during the
        // pulses.
        if (state == SKILL_3 && t == 0) {
            Vec3 center = this.position().add(this.getLookAngle().scale(8.0));
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.DECEPTOR_WEB, center, this.getYRot());
        }
        // A 3-block strike centred 2 blocks in front of the boss, at normal damage with a strong
        // horizontal push.
        if ((state == SKILL_1 || state == SKILL_2) && t == 6) {
            Vec3 impact = this.position().add(this.getLookAngle().scale(2.0));
            level.sendParticles(ParticleTypes.CRIT, impact.x, impact.y + 1.0, impact.z, 30, 1.2, 0.25, 1.2, 0.05);
            this.hitAround(level, impact, 3.0, 1.0F, 2.0, 1.4);
            this.playSound(state == SKILL_1 ? SoundEvents.EVOKER_FANGS_ATTACK : SoundEvents.PLAYER_ATTACK_SWEEP, 1.4F, 1.5F);
        } else if (state == SKILL_3 && t >= 22 && t <= 40 && (t & 1) == 0) {
            Vec3 center = this.position().add(this.getLookAngle().scale(8.0));
            if (t == 22) level.sendParticles(ParticleTypes.ITEM_SLIME, center.x, center.y + 0.2, center.z, 70, 3.7, 0.2, 3.7, 0.01);
            this.pullNearby(level, center, 8.0, 0.52);
            for (LivingEntity victim : this.victimsAround(level, center, 6.0)) {
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0));
            }
        } else if (state == SKILL_4 && t == 22) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.DECEPTOR_SHOT, target.position(), this.getYRot());
            this.projectileHit(level, target, ParticleTypes.ITEM_SLIME, 30, 1.5F);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 1));
        } else if (state == SKILL_5 && t == 4) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.DECEPTOR_EGG, this.position(), this.getYRot());
        } else if (state == SKILL_5 && t == 14) {
            level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY() + 0.4, this.getZ(), 90, 1.8, 0.5, 1.8, 0.03);
            this.summonMinions(level, target, CelestialEntities.DECEPTOR_MINION.get(), 2 + this.random.nextInt(3));
        }
    }

    /**
     * Akaza timeline. Ground visuals for SKILL_2 and SKILL_6 spawn at t 0, and the hits follow the
     * tick numbers below.
     */
    private void tickAkaza(ServerLevel level, LivingEntity target, int state, int t) {
        if (state == SKILL_2 && t == 0) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_SMASH_GROUND, this.position(), this.getYRot());
        } else if (state == SKILL_6 && t == 0) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_ANNIHILATION_GROUND, this.position(), this.getYRot());
        }

        // A dash, then three hits on the target at t 7, 12 and 25, the last at 1.25 times damage.
        if (state == SKILL_1) {
            if (t == 0) this.dashToward(target, 1.15);
            if (t == 7 || t == 12 || t == 25) {
                if (t == 12) this.playAuthored("boss.akaza.combo_3", 4.0F);
                this.hitAround(level, target.position(), 3.2, t == 25 ? 1.25F : 1.0F, 1.6, 0.35);
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_BLOOD, target.position(), this.getYRot());
                this.bloodImpact(level, target.position());
            }
        } else if (state == SKILL_2) {
            if (t == 7) this.hitAround(level, target.position(), 3.0, 1.0F, 0.4, 1.5);
            if (t == 10) this.playAuthored("boss.akaza.smash_down", 4.0F);
            if (t == 23) {
                this.hitAround(level, target.position(), 4.0, 1.35F, 2.7, 1.1);
                level.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY(), target.getZ(), 4, 1.5, 0.2, 1.5, 0.0);
            }
        } else if (state == SKILL_3 && (t == 4 || (t >= 14 && t <= 44 && (t - 14) % 3 == 0))) {
            this.hitAround(level, target.position(), 2.7, 0.34F, 0.15, 0.05);
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_RAPID, target.position(), this.getYRot());
            this.bloodImpact(level, target.position());
        } else if (state == SKILL_4 && t == 0) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_LINE, this.position().add(this.getLookAngle().scale(1.5)), this.getYRot());
        } else if (state == SKILL_4 && t == 22) {
            this.projectileHit(level, target, ParticleTypes.SONIC_BOOM, 28, 1.2F);
            target.push(this.getLookAngle().x * 3.2, 0.35, this.getLookAngle().z * 3.2);
        } else if (state == SKILL_5) {
            if (t == 0) this.setDeltaMovement(0.0, 0.9, 0.0);
            if (t == 6) this.playAuthored("boss.akaza.bullet_punch", 4.0F);
            if (t >= 6 && t <= 33 && (t - 6) % 3 == 0) {
                this.spawnMovingVfx(level, CelestialBossVfxEntity.Effect.AKAZA_BULLET, this.getEyePosition(), target.getEyePosition(), 2.0);
                this.projectileHit(level, target, ParticleTypes.END_ROD, 40, 0.48F);
            }
        } else if (state == SKILL_6) {
            if (t == 0) {
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.AKAZA_CIRCLE, this.position(), this.getYRot());
                this.warningCircle(level, this.position(), 8.5, ParticleTypes.SOUL_FIRE_FLAME);
            }
            if (t == 35) this.playAuthored("boss.akaza.smash_annihilation_2", 5.0F);
            if (t == 37) {
                level.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 1.0, this.getZ(), 5, 3.0, 1.0, 3.0, 0.0);
                this.hitAround(level, this.position(), 8.5, 2.0F, 3.0, 1.5);
            }
        } else if (state == SKILL_7) {
            if (t == 0) this.warningCircle(level, this.position(), 5.0, ParticleTypes.ENCHANT);
            if (t == 20) this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        }
    }

    /**
     * Glutton timeline. Ground visuals appear at t 0, area slams land on a fixed impact tick for
     * each skill, and the longer skills repeat on a tick pattern.
     */
    private void tickPiglin(ServerLevel level, LivingEntity target, int state, int t) {
        if (t == 0) {
            CelestialBossVfxEntity.Effect ground = switch (state) {
                case SKILL_1 -> CelestialBossVfxEntity.Effect.PIGLIN_VERTICAL_GROUND;
                case SKILL_2 -> CelestialBossVfxEntity.Effect.PIGLIN_HORIZONTAL_GROUND;
                case SKILL_5 -> CelestialBossVfxEntity.Effect.PIGLIN_SPIN_GROUND;
                case SKILL_6 -> CelestialBossVfxEntity.Effect.PIGLIN_STOMP_GROUND;
                case SKILL_7 -> CelestialBossVfxEntity.Effect.PIGLIN_BODY_GROUND;
                default -> null;
            };
            if (ground != null) {
                this.spawnVfx(level, ground, this.position(), this.getYRot());
            }
        }
        // Impact tick for each slam skill. The -1 default never matches because t starts at 0.
        int impact = switch (state) {
            case SKILL_1 -> 64;
            case SKILL_2 -> 65;
            case SKILL_5 -> 112;
            case SKILL_6 -> 44;
            case SKILL_7 -> 120;
            default -> -1;
        };
        // SKILL_5 and SKILL_7 cover 12 blocks around the boss and the others 10. SKILL_7 hits at
        // 1.7 times damage, the rest at 1.2.
        if (t == impact) {
            double radius = (state == SKILL_5 || state == SKILL_7) ? 12.0 : 10.0;
            this.hitAround(level, this.position(), radius, state == SKILL_7 ? 1.7F : 1.2F, 2.4, 0.7);
            level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 0.2, this.getZ(), 8, radius * 0.35, 0.2, radius * 0.35, 0.0);
        }

        // Heals 2.5% of max health at t 45, 65, 85, 105, 125 and 145, which is 15% over the skill.
        if (state == SKILL_3 && t >= 45 && t <= 145 && t % 20 == 5) {
            this.heal(this.getMaxHealth() * 0.025F);
            level.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 3.0, this.getZ(), 8, 1.8, 1.5, 1.8, 0.02);
        } else if (state == SKILL_4 && t >= 48 && t <= 165 && t % 10 == 8) {
            Vec3 puddle = target.position();
            level.sendParticles(ParticleTypes.ITEM_SLIME, puddle.x, puddle.y + 0.1, puddle.z, 22, 3.5, 0.1, 3.5, 0.02);
            this.hitAround(level, puddle, 7.0, 0.25F, 0.2, 0.05);
            target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 100, 1));
        } else if (state == SKILL_8 && (t == 45 || t == 65 || t == 85)) {
            this.summonMinions(level, target, CelestialEntities.PIGLIN_GLUTTON_MINION.get(), 1);
        } else if (state == SKILL_9) {
            // From t 46 the boss dashes and hits every 8 ticks, 20 times up to t 198. The heavy
            // 8-block finisher comes at t 205.
            if (t >= 46 && t <= 205 && t % 8 == 6) {
                this.dashToward(target, 1.65);
                this.hitAround(level, this.position(), 4.0, 0.45F, 1.2, 0.25);
            }
            if (t == 205) this.hitAround(level, this.position(), 8.0, 1.6F, 3.0, 1.2);
        }
    }

    /**
     * Enchanter timeline: two bolts, a laser, a binding debuff, and a summoning skill that spawns
     * visual pairs and a punch.
     */
    private void tickEnchanter(ServerLevel level, LivingEntity target, int state, int t) {
        // Two bolts at t 16 and 34, each at 0.8 times damage.
        if (state == SKILL_1 && (t == 16 || t == 34)) {
            this.projectileHit(level, target, ParticleTypes.ENCHANT, 15, 0.8F);
        } else if (state == SKILL_2) {
            if (t == 15) {
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_LASER, this.position(), this.getYRot());
                this.hitLine(level, target, 2.5, 1.35F);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
                this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.0F);
            }
            // The laser beam particles are redrawn for four ticks, t 15 to 18. Damage is dealt
            // only once, at t 15.
            if (t >= 15 && t <= 18) this.lineParticles(level, this.getEyePosition(), target.getEyePosition(), ParticleTypes.END_ROD, 24);
        } else if (state == SKILL_3 && t == 33) {
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_LORE, this.position(), this.getYRot());
            this.spawnVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_CHAIN, target.position(), this.getYRot());
            // At t 33 the target gets 200 ticks of Slowness and Blindness at amplifier 9 plus
            // Wither II.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 9));
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 9));
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1));
        } else if (state == SKILL_4) {
            if (t == 30) this.spawnVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_MAGIC, this.position(), this.getYRot());
            // Visual pairs at t 40, 60 and 80, and a punch at t 50 at 1.25 times damage.
            if (t == 40 || t == 60 || t == 80) this.spawnEnchanterPair(level, target);
            if (t == 50) {
                this.spawnMovingVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_PUNCH, this.getEyePosition(), target.getEyePosition(), 0.75);
                this.projectileHit(level, target, ParticleTypes.END_ROD, 15, 1.25F);
                this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.0F);
            }
        }
    }

    /**
     * Places a moving fish visual 2 to 7 blocks from the boss in a random direction, heading
     * toward the target. A lantern is placed 2 to 7 blocks away at 0.65π to 1.35π (117° to 243°)
     * further round, so the two land on roughly opposite sides.
     */
    private void spawnEnchanterPair(ServerLevel level, LivingEntity target) {
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        double radius = 2.0 + this.random.nextDouble() * 5.0;
        Vec3 fish = this.position().add(Math.cos(angle) * radius, 0.25, Math.sin(angle) * radius);
        this.spawnMovingVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_FISH, fish, target.position().add(0.0, 0.5, 0.0), 0.2);
        angle += Math.PI * (0.65 + this.random.nextDouble() * 0.7);
        radius = 2.0 + this.random.nextDouble() * 5.0;
        this.spawnVfx(level, CelestialBossVfxEntity.Effect.ENCHANTER_LANTERN,
                this.position().add(Math.cos(angle) * radius, 1.25, Math.sin(angle) * radius), this.getYRot());
    }

    /**
     * Celestial dragon timeline with long, telegraphed attacks: a fire zone, scattered strikes, a
     * levitating vortex, a slam and a sky beam.
     */
    private void tickDragon(ServerLevel level, LivingEntity target, int state, int t) {
        if (state == SKILL_1) {
            if (t == 0) {
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.DRAGON_TRIANGLE, target.position(), 0.0F);
                this.warningCircle(level, target.position(), 15.0, ParticleTypes.FLAME);
            }
            // From t 60 to 180, flames follow the target's current position. Every 10 ticks a
            // 15-block fire hit at 0.25 times damage lands, 13 in all.
            if (t >= 60 && t <= 180) {
                if (t % 2 == 0) level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 0.2, target.getZ(), 18, 4.5, 0.2, 4.5, 0.25);
                // Because the centre is re-read each tick, the fire zone moves with the target
                // after the warning.
                if (t % 10 == 0) this.fireHit(level, target.position(), 15.0, 0.25F);
            }
            if (t == 60) {
                this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.5F);
                this.playSound(SoundEvents.ENDER_DRAGON_AMBIENT, 4.0F, 0.5F);
            }
        } else if (state == SKILL_2 && t >= 40 && t <= 160 && t % 10 == 0) {
            Vec3 impact = target.position().add(this.random.nextGaussian() * 8.0, 0.0, this.random.nextGaussian() * 8.0);
            this.spawnVfx(level, t % 30 == 0 ? CelestialBossVfxEntity.Effect.DRAGON_STRIKE_BIG : CelestialBossVfxEntity.Effect.DRAGON_STRIKE,
                    impact.add(0.0, 12.0, 0.0), 0.0F);
            level.sendParticles(ParticleTypes.FLAME, impact.x, impact.y + 12.0, impact.z, 45, 1.2, 5.0, 1.2, 0.22);
            this.fireHit(level, impact, 5.0, 0.55F);
            this.playAuthored("boss.dragon.strike_hit", 2.5F);
        } else if (state == SKILL_2 && (t == 15 || t == 45 || t == 75)) {
            this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.5F);
            this.playSound(SoundEvents.RAVAGER_ROAR, 4.0F, 0.5F);
        } else if (state == SKILL_3 && t >= 25 && t <= 140) {
            Vec3 center = this.position();
            if (t == 25) this.spawnVfx(level, CelestialBossVfxEntity.Effect.DRAGON_SQUARE, center, 0.0F);
            if (t % 3 == 0) this.warningCircle(level, center, 17.0, ParticleTypes.FLAME);
            this.pullNearby(level, center.add(0.0, 12.0, 0.0), 100.0, 0.32);
            for (LivingEntity victim : this.victimsAround(level, center, 17.0)) {
                victim.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 10, 1));
                if (t % 5 == 0) this.damageVictim(victim, 0.08F);
            }
        } else if (state == SKILL_4) {
            if (t == 0) {
                // Locks the slam point when the skill starts so the warning circle and the landing
                // match.
                this.dragonSlamTarget = target.position();
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.DRAGON_CIRCLE, target.position(), 0.0F);
                this.warningCircle(level, target.position(), 10.0, ParticleTypes.SOUL_FIRE_FLAME);
            }
            if (t == 80) {
                // Falls back to the target's current position if no point was stored.
                Vec3 impact = this.dragonSlamTarget != null ? this.dragonSlamTarget : target.position();
                this.teleportTo(impact.x, impact.y + 2.0, impact.z);
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y, impact.z, 3, 2.0, 0.2, 2.0, 0.0);
                // The two overlapping areas mean anything within 17 blocks takes both the 1.5 hit
                // and the 0.1 outer hit.
                this.hitAround(level, impact, 17.0, 1.5F, 4.0, 1.5);
                this.hitAround(level, impact, 25.0, 0.1F, 1.5, 0.3);
            }
        } else if (state == SKILL_5) {
            if (t == 34) level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 100, 5.0, 0.2, 5.0, 0.2);
            if (t == 50) {
                this.playAuthored("boss.dragon.ray_vfx", 5.0F, 1.0F);
                this.playAuthored("boss.dragon.ray_vfx", 5.0F, 0.978F);
            }
            // From t 50 to 180, every 10 ticks (14 pulses), flames run from the boss to 100 blocks
            // above the target. A 7-block-wide hit then runs along the ground line to the target,
            // and the target is set on fire for 5 seconds.
            if (t >= 50 && t < 190 && t % 10 == 0) {
                this.lineParticles(level, this.position().add(0.0, 1.0, 0.0), target.position().add(0.0, 100.0, 0.0), ParticleTypes.FLAME, 80);
                this.hitLine(level, target, 7.0, 0.8F);
                target.igniteForSeconds(5.0F);
            }
        }
    }

    /**
     * Dimmer sister timeline. Sound cues come from tickDimmerSounds first, then the effects for
     * the current state run.
     */
    private void tickDimmer(ServerLevel level, LivingEntity target, int state, int t) {
        this.tickDimmerSounds(state, t);
        if (state >= SKILL_1 && state <= SKILL_5) {
            // Hit ticks for the five melee skills. Each listed tick lands a hit around the
            // target's position, and SKILL_4 and SKILL_5 also drop a spear visual there.
            int[] schedule = switch (state) {
                case SKILL_1 -> new int[]{12, 28, 45};
                case SKILL_2 -> new int[]{18, 52, 88};
                case SKILL_3 -> new int[]{35, 55, 75, 95};
                case SKILL_4 -> new int[]{28, 58};
                default -> new int[]{18, 32};
            };
            for (int hit : schedule) {
                if (t == hit) {
                    if (state == SKILL_4 || state == SKILL_5) {
                        this.spawnVfx(level, CelestialBossVfxEntity.Effect.DIMMER_SPEAR, target.position(), this.getYRot());
                    }
                    this.hitAround(level, target.position(), state == SKILL_2 ? 4.0 : 3.5, 1.0F, 1.8, 0.45);
                    level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY() + 1.0, target.getZ(), 28, 1.2, 0.8, 1.2, 0.12);
                }
            }
            if (state == SKILL_5 && t == 32) {
                this.projectileHit(level, target, ParticleTypes.END_ROD, 17, 1.0F);
            }
        } else if (state == SKILL_6 && t >= 16 && t <= 156 && t % 10 == 6) {
            if (t == 16) this.spawnVfx(level, CelestialBossVfxEntity.Effect.DIMMER_FLAME_RING, this.position(), this.getYRot());
            this.warningCircle(level, this.position(), 3.0, ParticleTypes.FLAME);
            this.fireHit(level, this.position(), 3.0, 0.35F);
        } else if (state == SKILL_7) {
            // At t 20 the boss teleports 2.2 blocks behind where the target is looking, at the
            // target's height. It strikes at t 48 and releases three bat visuals at t 74.
            if (t == 20) {
                level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 1.0, this.getZ(), 80, 1.0, 1.4, 1.0, 0.25);
                // Subtracting the look vector puts the boss at the target's back.
                Vec3 behind = target.position().subtract(target.getLookAngle().scale(2.2));
                this.teleportTo(behind.x, target.getY(), behind.z);
            }
            if (t == 48) this.hitAround(level, target.position(), 3.5, 1.3F, 2.0, 0.5);
            if (t == 74) for (int i = 0; i < 3; i++) {
                this.spawnVfx(level, CelestialBossVfxEntity.Effect.DIMMER_BAT,
                        this.position().add((this.random.nextDouble() - 0.5) * 0.8, 1.0 + this.random.nextDouble(), (this.random.nextDouble() - 0.5) * 0.8),
                        this.random.nextFloat() * 360.0F);
            }
        } else if (state == SKILL_8 && t == 0) {
            Vec3 focus = this.position().add(0.0, 3.5, 0.0);
            CelestialBossVfxEntity.Effect[] lights = {
                    CelestialBossVfxEntity.Effect.DIMMER_LIGHTSHOT,
                    CelestialBossVfxEntity.Effect.DIMMER_LIGHTSHOT_2,
                    CelestialBossVfxEntity.Effect.DIMMER_LIGHTSHOT_3,
                    CelestialBossVfxEntity.Effect.DIMMER_LIGHTSHOT_4
            };
            for (int i = 0; i < lights.length; i++) {
                // The four light visuals sit 90 degrees apart, only 0.03 blocks from the shared
                // focus point, and each lives 120 to 300 ticks.
                double angle = i * ((float) Math.PI / 2.0F);
                Vec3 offset = new Vec3(Math.cos(angle) * 0.03, 0.0, Math.sin(angle) * 0.03);
                level.addFreshEntity(new CelestialBossVfxEntity(level, lights[i], focus.add(offset), this.getYRot(), 120 + this.random.nextInt(181)));
            }
        } else if (state == SKILL_8 && (t == 18 || t == 30 || t == 42 || t == 54)) {
            this.spawnMovingVfx(level, CelestialBossVfxEntity.Effect.DIMMER_PROJECTILE, this.getEyePosition(), target.getEyePosition(), 1.2);
            this.projectileHit(level, target, ParticleTypes.END_ROD, 22, 0.65F);
        } else if (state == SKILL_9 && t == 62) {
            // Three shots fanned at -45, 0 and 45 degrees around the boss's look direction, each
            // starting half a block out and moving at 0.4 per tick.
            for (int angle : new int[]{-45, 0, 45}) {
                Vec3 direction = this.getLookAngle().yRot(angle * Mth.DEG_TO_RAD).normalize();
                Vec3 start = this.position().add(0.0, 0.5, 0.0).add(direction.scale(0.5));
                CelestialBossVfxEntity shot = new CelestialBossVfxEntity(level, CelestialBossVfxEntity.Effect.DIMMER_SKELETON_SHOT,
                        start, this.getYRot() + angle);
                shot.setDeltaMovement(direction.scale(0.4));
                level.addFreshEntity(shot);
            }
            this.playSound(SoundEvents.GHAST_HURT, 1.6F, 1.2F);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.5, this.getZ(), 45, 1.5, 0.4, 1.5, 0.08);
        }
    }

    /**
     * Launches the boss toward the target with a small upward lift. Within 0.1 blocks the
     * direction cannot be normalised, so nothing happens.
     */
    private void dashToward(LivingEntity target, double speed) {
        Vec3 direction = target.position().subtract(this.position());
        if (direction.lengthSqr() > 0.01) {
            this.setDeltaMovement(direction.normalize().scale(speed).add(0.0, 0.05, 0.0));
        }
    }

    /**
     * Snaps yaw, head and body to face the target in one tick. Nothing happens when the two are
     * horizontally on top of each other.
     */
    private void faceTarget(LivingEntity target) {
        Vec3 delta = target.position().subtract(this.position());
        if (delta.horizontalDistanceSqr() < 1.0E-6) {
            return;
        }
        // The atan2 of z over x, minus 90 degrees, converts the direction to Minecraft yaw, where
        // 0 faces positive z.
        float targetYaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        this.setYRot(targetYaw);
        this.setYHeadRot(targetYaw);
        this.yBodyRot = targetYaw;
        // Setting the previous body rotation too means the body does not show a turn from its old
        // heading.
        this.yBodyRotO = targetYaw;
    }

    /**
     * Spawns a stationary effect entity at the given point and yaw.
     */
    private void spawnVfx(ServerLevel level, CelestialBossVfxEntity.Effect effect, Vec3 point, float yaw) {
        level.addFreshEntity(new CelestialBossVfxEntity(level, effect, point, yaw));
    }

    /**
     * Spawns an effect that flies from start toward destination at the given speed per tick, with
     * its yaw taken from the direction.
     */
    private void spawnMovingVfx(ServerLevel level, CelestialBossVfxEntity.Effect effect, Vec3 start, Vec3 destination, double speed) {
        Vec3 direction = destination.subtract(start);
        float yaw = (float) (Mth.atan2(direction.z, direction.x) * Mth.RAD_TO_DEG) - 90.0F;
        CelestialBossVfxEntity vfx = new CelestialBossVfxEntity(level, effect, start, yaw);
        // When start and destination almost coincide, the effect is spawned without velocity
        // rather than normalising a near-zero vector.
        if (direction.lengthSqr() > 0.001) {
            vfx.setDeltaMovement(direction.normalize().scale(speed));
        }
        level.addFreshEntity(vfx);
    }

    /**
     * Damages everyone in range and pushes them away from the centre: horizontally by push and
     * vertically by pushY. A victim standing within 0.1 blocks of the centre takes the damage but
     * no push.
     */
    private void hitAround(ServerLevel level, Vec3 center, double radius, float multiplier, double push, double pushY) {
        for (LivingEntity victim : this.victimsAround(level, center, radius)) {
            this.damageVictim(victim, multiplier);
            Vec3 direction = victim.position().subtract(center);
            if (direction.lengthSqr() > 0.01) {
                direction = direction.normalize().scale(push);
                victim.push(direction.x, pushY, direction.z);
            }
        }
    }

    private List<LivingEntity> victimsAround(ServerLevel level, Vec3 center, double radius) {
        // The area is an axis-aligned box reaching radius blocks in each direction, so its corners
        // reach further than a sphere. Bosses are excluded, so skills never hit this boss or any
        // other.
        return level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(center, center).inflate(radius),
                entity -> entity != this && !(entity instanceof CelestialBossEntity) && entity.isAlive()
        );
    }

    /**
     * Draws a particle line from the boss's eyes to the target's eyes and damages the target
     * whenever it is within 110 blocks. The particles are only visual.
     */
    private void projectileHit(ServerLevel level, LivingEntity target, ParticleOptions particle, int points, float multiplier) {
        this.lineParticles(level, this.getEyePosition(), target.getEyePosition(), particle, points);
        if (this.distanceToSqr(target) <= 110.0 * 110.0) {
            this.damageVictim(target, multiplier);
        }
    }

    /**
     * Damages along the ground line from the boss to the target, sampling one point per block of
     * distance.
     */
    private void hitLine(ServerLevel level, LivingEntity target, double radius, float multiplier) {
        Vec3 start = this.position();
        Vec3 end = target.position();
        Vec3 delta = end.subtract(start);
        // Example: a target 10.3 blocks away gives 11 steps, so 12 sample points about 0.94 blocks
        // apart, both ends included.
        int steps = Math.max(1, (int) Math.ceil(delta.length()));
        // The set makes sure a victim caught by several overlapping samples is damaged once per
        // call.
        java.util.Set<LivingEntity> hit = new java.util.HashSet<>();
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(delta.scale((double) i / steps));
            for (LivingEntity victim : this.victimsAround(level, point, radius)) {
                if (hit.add(victim)) this.damageVictim(victim, multiplier);
            }
        }
    }

    /**
     * Sends points + 1 single particles evenly spaced from start to end, both ends included.
     */
    private void lineParticles(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int points) {
        Vec3 delta = end.subtract(start);
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.add(delta.scale((double) i / points));
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0.06, 0.06, 0.06, 0.0);
        }
    }

    /**
     * Outlines a circle with 48 particles, one every 7.5 degrees, just above the centre's height.
     */
    private void warningCircle(ServerLevel level, Vec3 center, double radius, ParticleOptions particle) {
        for (int i = 0; i < 48; i++) {
            double angle = Math.PI * 2.0 * i / 48.0;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y + 0.12, center.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void bloodImpact(ServerLevel level, Vec3 point) {
        level.sendParticles(ParticleTypes.CRIT, point.x, point.y + 1.0, point.z, 24, 0.8, 0.8, 0.8, 0.18);
    }

    /**
     * Damages everything in the box area and sets each victim on fire for 5 seconds.
     */
    private void fireHit(ServerLevel level, Vec3 center, double radius, float multiplier) {
        for (LivingEntity victim : this.victimsAround(level, center, radius)) {
            this.damageVictim(victim, multiplier);
            victim.igniteForSeconds(5.0F);
        }
    }

    /**
     * Plays a sound registered under an id in CelestialSounds at pitch 1.0; the overload below
     * takes the pitch explicitly.
     */
    private void playAuthored(String id, float volume) {
        this.playSound(CelestialSounds.get(id), volume, 1.0F);
    }

    private void playAuthored(String id, float volume, float pitch) {
        this.playSound(CelestialSounds.get(id), volume, pitch);
    }

    /**
     * Footstep sounds while walking between skills. Nothing plays during a state or when
     * horizontal speed is under 0.05 blocks per tick (squared speed below 0.0025). Akaza's steps
     * are twice as loud while sprinting.
     */
    private void tickAuthoredMovementSounds() {
        if (this.stateTicks != 0 || this.getDeltaMovement().horizontalDistanceSqr() < 0.0025) {
            return;
        }
        if (this.kind == Kind.DECEPTOR && this.tickCount % 10 == 0) {
            this.playSound(SoundEvents.SPIDER_STEP, 0.8F, 1.5F + this.random.nextFloat() * 0.2F);
        } else if (this.kind == Kind.AKAZA && this.tickCount % 8 == 0) {
            this.playAuthored("boss.akaza.walk", this.isSprinting() ? 4.0F : 2.0F);
        } else if (this.kind == Kind.PIGLIN_GLUTTON && this.tickCount % 14 == 0) {
            this.playAuthored("boss.piglin.piglin_glutton_walk", 0.5F);
        }
    }

    /**
     * The dimmer sister's sound timeline, indexed by the same elapsed tick as tickDimmer. Several
     * cues line up with hit ticks there, such as SKILL_8's casts at 18, 30, 42 and 54.
     */
    private void tickDimmerSounds(int state, int t) {
        if (state == SKILL_1 && (t == 18 || t == 42)) {
            this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, t == 18 ? 1.2F : 1.4F, 1.0F);
            this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.1F, t == 18 ? 1.3F : 1.4F);
        } else if (state == SKILL_2) {
            if (t == 27 || t == 48) {
                this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, t == 27 ? 1.3F : 1.4F, t == 27 ? 1.7F : 1.3F);
                this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.1F, t == 27 ? 1.4F : 1.2F);
            } else if (t == 86) {
                this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 1.3F, 1.6F);
                this.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.0F, 0.8F);
                this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.3F, 2.0F);
            }
        } else if (state == SKILL_3) {
            if (t == 42) {
                this.playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 1.2F);
                this.playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.7F, 2.0F);
            }
            if (t >= 42 && t <= 78 && (t - 42) % 4 == 0) {
                this.playSound(SoundEvents.ALLAY_ITEM_TAKEN, 1.2F, 1.7F);
            }
        } else if (state == SKILL_4) {
            if (t == 35) this.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 1.6F, 0.8F);
            if (t == 63) this.playSound(SoundEvents.FIRE_AMBIENT, 1.3F, 1.6F);
            if (t == 69) this.playSound(SoundEvents.FIRECHARGE_USE, 1.3F, 1.6F);
        } else if (state == SKILL_5) {
            if (t == 23) {
                this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.2F, 1.0F);
                this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.1F, 1.3F);
            }
            if (t == 44) this.playSound(SoundEvents.BEACON_DEACTIVATE, 1.3F, 1.3F);
        } else if (state == SKILL_6 && t >= 16 && t <= 196 && (t - 16) % 20 == 0) {
            this.playSound(SoundEvents.FIRE_AMBIENT, 1.3F, 1.2F);
        } else if (state == SKILL_7) {
            if (t == 0) this.playSound(SoundEvents.WARDEN_AGITATED, 2.4F, 1.4F);
            if (t == 74) this.playSound(SoundEvents.BAT_LOOP, 3.0F, 0.8F);
            if (t == 169) this.playSound(SoundEvents.ALLAY_DEATH, 1.4F, 1.4F);
            if (t == 199) {
                this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.4F, 1.0F);
                this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.1F, 1.4F);
            }
        } else if (state == SKILL_8) {
            if (t == 56) {
                this.playSound(SoundEvents.BELL_BLOCK, 1.6F, 2.0F);
                this.playSound(SoundEvents.BEACON_POWER_SELECT, 2.0F, 1.2F);
            }
            if (t == 18 || t == 30 || t == 42 || t == 54) {
                this.playSound(SoundEvents.EVOKER_CAST_SPELL, 1.8F, 1.4F);
            }
        } else if (state == SKILL_9) {
            if (t == 62) this.playSound(SoundEvents.GHAST_HURT, 1.6F, 1.2F);
            if (t == 64) this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 1.8F, 1.2F);
        }
    }

    /**
     * First-tick sound for each kind. Akaza, the glutton and the dragon use sounds from
     * CelestialSounds, the Deceptor uses three vanilla sounds, and the other kinds are silent.
     */
    private void playSpawnSound() {
        String soundId = switch (this.kind) {
            case AKAZA -> "boss.akaza.spawn";
            case PIGLIN_GLUTTON -> "boss.piglin.piglin_glutton_spawn";
            case CELESTIAL_DRAGON -> "boss.dragon.spawn";
            default -> null;
        };
        if (soundId != null) {
            // Volume is 30 for the dragon, 4 for Akaza and 1 for the glutton.
            float volume = this.kind == Kind.CELESTIAL_DRAGON ? 30.0F : this.kind == Kind.AKAZA ? 4.0F : 1.0F;
            this.playAuthored(soundId, volume);
            // The dragon layers the same sound a second time at pitch 0.8.
            if (this.kind == Kind.CELESTIAL_DRAGON) {
                this.playAuthored(soundId, 30.0F, 0.8F);
            }
        } else if (this.kind == Kind.DECEPTOR) {
            this.playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 2.0F, 0.7F);
            this.playSound(SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), 2.0F, 1.1F);
            this.playSound(SoundEvents.CROSSBOW_LOADING_START.value(), 2.4F, 1.1F);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // 老板声音全部来自招式时间轴；生物自身钩子保持静音。
        return null;
    }

    /**
     * Hurt and death hooks are also silent. Death sounds are played in die instead.
     */
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    /**
     * Plays each kind's death sounds on the server before the vanilla death handling runs.
     */
    @Override
    public void die(DamageSource source) {
        if (!this.level().isClientSide) {
            if (this.kind == Kind.AKAZA) {
                this.playAuthored("boss.akaza.death", 4.0F);
            } else if (this.kind == Kind.PIGLIN_GLUTTON) {
                this.playAuthored("boss.piglin.piglin_glutton_death", 1.0F);
            } else if (this.kind == Kind.CELESTIAL_DRAGON) {
                // Four copies of the dragon's death sound play in the same tick at volume 30.
                for (int i = 0; i < 4; i++) {
                    this.playAuthored("boss.dragon.death", 30.0F);
                }
            } else if (this.kind == Kind.DECEPTOR) {
                this.playSound(SoundEvents.WITHER_HURT, 1.3F, 2.5F);
                this.playSound(SoundEvents.SPIDER_DEATH, 3.3F, 1.5F);
            } else if (this.kind == Kind.DIMMER_SISTER) {
                this.playSound(SoundEvents.FIRE_EXTINGUISH, 3.0F, 0.01F);
            }
        }
        super.die(source);
    }

    /**
     * Same filter as victimsAround, but the box is the boss's own bounding box grown by radius
     * rather than a point.
     */
    private List<LivingEntity> nearbyVictims(ServerLevel level, double radius) {
        return level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(radius),
                entity -> entity != this && !(entity instanceof CelestialBossEntity) && entity.isAlive()
        );
    }

    /**
     * Pushes each victim in the box area toward the centre by strength horizontally, with a fixed
     * 0.18 upward push. Victims within 0.1 blocks of the centre are left alone.
     */
    private void pullNearby(ServerLevel level, Vec3 center, double radius, double strength) {
        for (LivingEntity victim : this.victimsAround(level, center, radius)) {
            Vec3 pull = center.subtract(victim.position());
            if (pull.lengthSqr() > 0.01) {
                pull = pull.normalize().scale(strength);
                victim.push(pull.x, 0.18, pull.z);
            }
        }
    }

    /**
     * Spawns count minions evenly spaced on a 2.5-block circle around the boss, each already
     * targeting the boss's target and kept from despawning. Example: three minions sit 120 degrees
     * apart. The summon sound plays once after the loop.
     */
    private void summonMinions(ServerLevel level, LivingEntity target, EntityType<? extends Monster> type, int count) {
        for (int i = 0; i < count; i++) {
            // A null result from create is skipped, so fewer than count minions may appear.
            Monster minion = type.create(level);
            if (minion != null) {
                double angle = Math.PI * 2.0 * i / count;
                minion.moveTo(this.getX() + Math.cos(angle) * 2.5, this.getY(), this.getZ() + Math.sin(angle) * 2.5,
                        this.random.nextFloat() * 360.0F, 0.0F);
                minion.setTarget(target);
                minion.setPersistenceRequired();
                level.addFreshEntity(minion);
            }
        }
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.5F, 0.9F);
    }

    /**
     * Together with setPersistenceRequired in the constructor, distance alone never despawns the
     * boss.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Restores the saved fields. getInt gives 0 for a missing key, so an old save has no cooldown
     * and starts a skill at once. The active state and its remaining ticks are not stored, so a
     * loaded boss begins with no skill running.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.skillCooldown = tag.getInt("SkillCooldown");
        // LastAction needs a contains check because its 'none' value is -1, not the 0 that a
        // missing key would give.
        this.lastAction = tag.contains("LastAction") ? tag.getInt("LastAction") : -1;
        this.piglinStunStage = tag.getInt("PiglinStunStage");
        this.encounterScaled = tag.getBoolean("EncounterScaled");
    }

    /**
     * Writes the same four fields that readAdditionalSaveData reads back.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SkillCooldown", this.skillCooldown);
        tag.putInt("LastAction", this.lastAction);
        tag.putInt("PiglinStunStage", this.piglinStunStage);
        tag.putBoolean("EncounterScaled", this.encounterScaled);
    }

    /**
     * Besides normal loot, drops this kind's sigil from CelestialItems.BOSS_SIGILS: three for the
     * dragon, one otherwise.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        this.spawnAtLocation(new ItemStack(CelestialItems.BOSS_SIGILS.get(this.kind).get(), this.kind == Kind.CELESTIAL_DRAGON ? 3 : 1));
        // Astral alloy count is 3 plus a random bonus: 3 to 10 for the dragon, 3 to 6 for the
        // other kinds.
        this.spawnAtLocation(new ItemStack(CelestialItems.ASTRAL_ALLOY.get(), 3 + this.random.nextInt(this.kind == Kind.CELESTIAL_DRAGON ? 8 : 4)));
    }
}
