/*
 * Adds boss rules to a mob. The owning entity calls beforeTick and afterTick around its own tick;
 * beforeTick turns the AI off during the spawn phase or a special phase. On the server, afterTick
 * counts down timers, heals, and every 20 ticks re-picks the target from accumulated damage
 * ("aggro") and scales health and damage by the number of engaged players. prepareIncomingDamage
 * records aggro, caps big hits and triggers a rage. Anger is read and written through the supplied
 * getter and setter, so the entity owns that value. The aggro map is shared by these paths.
 */
package thaumcraft.common.entities.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

public final class LegacyBossController {
    /**
     * Largest damage a single hit can deal. Bigger hits are cut to this value and can trigger a
     * rage.
     */
    public static final float DAMAGE_CAP = 35.0F;

    private static final int RAGE_TICKS = 200;
    private static final int MAX_PLAYER_BUFFS = 5;
    private static final double ENCOUNTER_RADIUS = 128.0D;
    private static final double ENCOUNTER_RADIUS_SQR = ENCOUNTER_RADIUS * ENCOUNTER_RADIUS;
    /**
     * Five tiers, one per extra engaged player. Each health tier adds 50 max health and each
     * damage tier adds 0.5 attack damage.
     */
    private static final AttributeModifier[] HEALTH_BUFFS = createModifiers("legacy_boss_health_", 50.0D);
    private static final AttributeModifier[] DAMAGE_BUFFS = createModifiers("legacy_boss_damage_", 0.5D);

    private final LegacyThaumcraftMobEntity boss;
    private final IntSupplier angerGetter;
    private final IntConsumer angerSetter;
    /**
     * Maps an attacker's entity id to the total damage it has dealt, truncated to whole points per
     * hit.
     */
    private final Map<Integer, Integer> aggro = new HashMap<>();
    private int spawnTimer;
    /**
     * Records that this controller disabled the control flags, so only it turns them back on.
     */
    private boolean aiSuppressed;

    public LegacyBossController(LegacyThaumcraftMobEntity boss, IntSupplier angerGetter, IntConsumer angerSetter) {
        this.boss = boss;
        this.angerGetter = angerGetter;
        this.angerSetter = angerSetter;
        applyBossAttributes();
    }

    /**
     * The ids are thaumcraft:<path>1 to <path>5. Keeping the ids fixed lets
     * applyNearbyPlayerScaling remove exactly the tiers it added.
     */
    private static AttributeModifier[] createModifiers(String path, double amount) {
        AttributeModifier[] modifiers = new AttributeModifier[MAX_PLAYER_BUFFS];
        for (int i = 0; i < modifiers.length; i++) {
            modifiers[i] = new AttributeModifier(
                    ResourceLocation.fromNamespaceAndPath("thaumcraft", path + (i + 1)),
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            );
        }
        return modifiers;
    }

    public void applyBossAttributes() {
        AttributeInstance followRange = boss.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null) {
            followRange.setBaseValue(40.0D);
        }
        AttributeInstance knockbackResistance = boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockbackResistance != null) {
            knockbackResistance.setBaseValue(0.95D);
        }
    }

    public void onInitialSpawn(int spawnTicks) {
        applyBossAttributes();
        // Ties the boss to a 24-block radius around its spawn point. This restriction is what the
        // save methods store.
        boss.restrictTo(boss.blockPosition(), 24);
        boss.setPersistenceRequired();
        startSpawnPhase(spawnTicks);
    }

    public void startSpawnPhase(int ticks) {
        // Taking the maximum means a call can lengthen the spawn phase but never shorten it.
        spawnTimer = Math.max(spawnTimer, ticks);
    }

    public int getSpawnTimer() {
        return spawnTimer;
    }

    public boolean isSpawnPhase() {
        return spawnTimer > 0;
    }

    public int getAnger() {
        return angerGetter.getAsInt();
    }

    public void setAnger(int ticks) {
        // Negative values are stored as 0, so anger is never below 0.
        angerSetter.accept(Math.max(0, ticks));
    }

    public int engagedPlayerCountForTesting() {
        return boss.level() instanceof ServerLevel server ? countEngagedPlayers(server) : 0;
    }

    public int aggroForTesting(int entityId) {
        return aggro.getOrDefault(entityId, 0);
    }

    public int appliedBuffTierForTesting() {
        // Counts how many of the five health tiers are currently on the boss, from 0 to 5.
        AttributeInstance health = boss.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return 0;
        }
        int tiers = 0;
        for (AttributeModifier modifier : HEALTH_BUFFS) {
            if (health.getModifiers().stream().anyMatch(value -> value.id().equals(modifier.id()))) {
                tiers++;
            }
        }
        return tiers;
    }

    public void beforeTick(boolean specialPhase) {
        if (boss.level().isClientSide) {
            return;
        }
        // Runs each server tick. Once neither phase applies, the flags are enabled again the first
        // time this is called.
        setAiSuppressed(isSpawnPhase() || specialPhase);
    }

    public void afterTick() {
        if (boss.level().isClientSide) {
            tickClientRageParticles();
            return;
        }
        // Server-side countdowns: the spawn phase and the anger (rage) time each drop by one per
        // tick and stop at zero.
        if (spawnTimer > 0) {
            spawnTimer--;
        }
        if (getAnger() > 0) {
            setAnger(getAnger() - 1);
        }
        // Heals 1 health every 30 ticks, which is 2 per second at 20 ticks per second.
        if (boss.tickCount % 30 == 0) {
            boss.heal(1.0F);
        }

        LivingEntity target = boss.getTarget();
        if (target != null && !target.isAlive()) {
            boss.setTarget(null);
            target = null;
        }
        // Target re-evaluation and player scaling run only every 20 ticks and only while the boss
        // has a live target.
        if (target != null && boss.tickCount % 20 == 0 && boss.level() instanceof ServerLevel server) {
            reevaluateTarget(server, target);
            applyNearbyPlayerScaling(server);
        }
    }

    public float prepareIncomingDamage(DamageSource source, float amount) {
        if (boss.level().isClientSide) {
            return amount;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity) {
            // Any living attacker gains aggro. A hit of 12.7 adds 12.
            aggro.merge(attacker.getId(), (int) amount, Integer::sum);
        }
        // For example, a 60-damage hit with no rage active gives 200 ticks of Regeneration at
        // amplifier 4 (60/15), Strength 1 (60/40) and Speed 1. The hit is reduced to 35.
        if (amount > DAMAGE_CAP) {
            // While anger is still counting down, capped hits give no new effects or message.
            if (getAnger() == 0) {
                boss.addEffect(new MobEffectInstance(MobEffects.REGENERATION, RAGE_TICKS, (int) (amount / 15.0F)));
                boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, RAGE_TICKS, (int) (amount / 40.0F)));
                boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, RAGE_TICKS, (int) (amount / 40.0F)));
                setAnger(RAGE_TICKS);
                if (attacker instanceof Player player) {
                    player.sendSystemMessage(Component.empty()
                            .append(boss.getDisplayName())
                            .append(" ")
                            .append(Component.translatable("tc.boss.enrage")));
                }
            }
            return DAMAGE_CAP;
        }
        return amount;
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        // Nothing is written without a restriction, and readAdditionalSaveData then leaves the
        // boss unrestricted.
        if (!boss.hasRestriction()) {
            return;
        }
        BlockPos home = boss.getRestrictCenter();
        // The radius is stored truncated to a whole number.
        tag.putInt("HomeD", (int) boss.getRestrictRadius());
        tag.putInt("HomeX", home.getX());
        tag.putInt("HomeY", home.getY());
        tag.putInt("HomeZ", home.getZ());
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        applyBossAttributes();
        if (tag.contains("HomeD")) {
            boss.restrictTo(new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ")), tag.getInt("HomeD"));
        }
    }

    private void setAiSuppressed(boolean suppress) {
        if (suppress) {
            // Disabling every flag on both selectors blocks any goal that needs a flag. Stopping
            // navigation halts a path that is already running.
            for (Goal.Flag flag : Goal.Flag.values()) {
                boss.goalSelector.disableControlFlag(flag);
                boss.targetSelector.disableControlFlag(flag);
            }
            boss.getNavigation().stop();
            aiSuppressed = true;
        } else if (aiSuppressed) {
            for (Goal.Flag flag : Goal.Flag.values()) {
                boss.goalSelector.enableControlFlag(flag);
                boss.targetSelector.enableControlFlag(flag);
            }
            aiSuppressed = false;
        }
    }

    private void reevaluateTarget(ServerLevel server, LivingEntity currentTarget) {
        // A target that never damaged the boss counts as 0 aggro, so any candidate above 25 can
        // take over.
        int currentAggro = aggro.getOrDefault(currentTarget.getId(), 0);
        int highestAggro = currentAggro;
        LivingEntity newTarget = null;
        List<Integer> stale = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : aggro.entrySet()) {
            Entity candidate = server.getEntity(entry.getKey());
            // Entries for dead, missing or out-of-range (over 128 blocks) entities are dropped
            // after the loop. Removing them inside the loop would break iteration over the map.
            if (!(candidate instanceof LivingEntity living) || !living.isAlive() || boss.distanceToSqr(living) > ENCOUNTER_RADIUS_SQR) {
                stale.add(entry.getKey());
                continue;
            }
            int candidateAggro = entry.getValue();
            // Only switch when another attacker clearly out-aggroes the current target.
            if (candidateAggro > currentAggro + 25
                    && candidateAggro > currentAggro * 1.1D
                    && candidateAggro > highestAggro) {
                highestAggro = candidateAggro;
                newTarget = living;
            }
        }
        stale.forEach(aggro::remove);
        if (newTarget != null && newTarget != currentTarget) {
            boss.setTarget(newTarget);
        }
    }

    private void applyNearbyPlayerScaling(ServerLevel server) {
        int players = countEngagedPlayers(server);
        // One player gives no tiers. Three players give 2 tiers (+100 health, +1 damage). Seven or
        // more players give the full 5.
        int buffs = Mth.clamp(players - 1, 0, MAX_PLAYER_BUFFS);
        AttributeInstance health = boss.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance damage = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        if (health == null || damage == null) {
            return;
        }
        float oldMaxHealth = boss.getMaxHealth();
        float oldHealth = boss.getHealth();
        // All tiers are removed and then re-added, so the result depends only on the current
        // player count.
        for (int i = 0; i < MAX_PLAYER_BUFFS; i++) {
            health.removeModifier(HEALTH_BUFFS[i].id());
            damage.removeModifier(DAMAGE_BUFFS[i].id());
        }
        for (int i = 0; i < buffs; i++) {
            health.addTransientModifier(HEALTH_BUFFS[i]);
            damage.addTransientModifier(DAMAGE_BUFFS[i]);
        }
        float newMaxHealth = boss.getMaxHealth();
        if (oldMaxHealth > 0.0F && newMaxHealth != oldMaxHealth) {
            // Keeps the health fraction. At 150/300 health, a new max of 400 gives 200, clamped to
            // the new max.
            boss.setHealth(Mth.clamp(oldHealth * newMaxHealth / oldMaxHealth, 0.0F, newMaxHealth));
        }
    }

    private int countEngagedPlayers(ServerLevel server) {
        int players = 0;
        // Only players in the aggro map count, so a player becomes engaged by damaging the boss.
        for (Integer entityId : aggro.keySet()) {
            Entity participant = server.getEntity(entityId);
            if (participant instanceof Player player
                    && player.isAlive()
                    && !player.isSpectator()
                    && boss.distanceToSqr(player) <= ENCOUNTER_RADIUS_SQR) {
                players++;
            }
        }
        return players;
    }

    private void tickClientRageParticles() {
        // On the client, an angry boss shows an angry-villager particle above its head about once
        // in 15 ticks.
        if (getAnger() > 0 && boss.getRandom().nextInt(15) == 0) {
            boss.level().addParticle(
                    ParticleTypes.ANGRY_VILLAGER,
                    boss.getRandomX(1.0D),
                    boss.getY() + boss.getBbHeight() + boss.getRandom().nextFloat() * 0.5F,
                    boss.getRandomZ(1.0D),
                    boss.getRandom().nextGaussian() * 0.02D,
                    boss.getRandom().nextGaussian() * 0.02D,
                    boss.getRandom().nextGaussian() * 0.02D
            );
        }
    }
}
