/*
 * Runs the server side of a blade's skill set: a three-step hit combo, three secondary-use moves
 * chosen by stance, a held charge that pulses and then releases, a timed area skill, and lingering
 * vortexes left by the beam. Per-player progress lives in a static map of State records keyed by
 * UUID, and vortexes live in a static list shared by every level. The entry points onBladeHit,
 * useSecondary and handleAction start skills and set absolute ready ticks. tickPlayer and
 * tickLevel advance dashes, charges, the area skill and vortexes by one step per call, so tick
 * timings assume one call per player or level each tick. Cooldowns are compared against the server
 * tick count, and refusals from ready() and activations report status through CelestialNetwork and
 * the action bar.
 */
package thaumcraft.celestial.common.item;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialNetwork;

public final class AstralBladeSkills {
    /**
     * Action codes accepted by handleAction; they are numbered separately from the SKILL_ ids
     * below, which tag status packets and skill names.
     */
    public static final int TORRENT_START = 0;
    public static final int TORRENT_RELEASE = 1;
    public static final int WINDBOUND_FURY = 2;

    public static final int SKILL_DANCING_BLADE = 0;
    public static final int SKILL_CLOUDPIERCER = 1;
    public static final int SKILL_VAULT = 2;
    public static final int SKILL_TORRENT = 3;
    public static final int SKILL_WINDBOUND_FURY = 4;

    /**
     * Cooldowns in server ticks, added to the current tick to give each skill's ready tick; at 20
     * ticks a second, 30 is 1.5 seconds.
     */
    private static final int DANCING_COOLDOWN = 30;
    private static final int CLOUDPIERCER_COOLDOWN = 50;
    private static final int VAULT_COOLDOWN = 20;
    private static final int TORRENT_COOLDOWN = 40;
    private static final int FURY_COOLDOWN = 100;

    /**
     * Dust that fades from the first color to the second at size 0.85; dust() spawns every wind
     * particle with it.
     */
    private static final DustColorTransitionOptions WIND = new DustColorTransitionOptions(
        new Vector3f(0.796F, 0.996F, 0.914F),
        new Vector3f(0.055F, 0.686F, 0.608F),
        0.85F
    );

    /**
     * Filled lazily by state(); tickPlayer and isFuryActive only read it and never create entries.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Holds vortexes from all dimensions; tickLevel skips those of other dimensions and removes
     * expired ones through its iterator.
     */
    private static final List<Tornado> TORNADOES = new ArrayList<>();

    private AstralBladeSkills() {}

    /**
     * Advances the combo on each blade hit. A hit more than 24 ticks after the previous one
     * restarts the combo, otherwise combo % 3 + 1 cycles 1, 2, 3; for example, combo 2 inside the
     * window becomes 3. Every step gives the primary target an 8-tick levitation.
     */
    public static void onBladeHit(ServerPlayer player, LivingEntity primary) {
        State state = state(player);
        long now = serverTick(player);
        if (now > state.comboExpires) state.combo = 0;
        state.combo = state.combo % 3 + 1;
        state.comboExpires = now + 24L;

        ServerLevel level = player.serverLevel();
        primary.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 8, 0, false, false));

        if (state.combo == 1) {
            hurt(player, primary, 4.0F);
            vfx(level, 0, player.position().add(0, 0.1, 0), player);
            sound(level, player, 0.85F, 1.25F);
        } else if (state.combo == 2) {
            hurt(player, primary, 6.0F);
            // Step 2 adds 0.28 of upward speed on top of the damage.
            primary.setDeltaMovement(primary.getDeltaMovement().add(0, 0.28, 0));
            vfx(level, 1, player.position().add(0, 0.1, 0), player);
            sound(level, player, 0.9F, 1.45F);
        } else {
            // The finisher centers on a point 2.2 blocks along the full look vector, so looking
            // down lowers it. The box is 8.8 blocks wide, and the primary target takes 10 only if
            // it lies inside; others take 8.
            Vec3 center = player.position().add(player.getLookAngle().normalize().scale(2.2));
            for (LivingEntity target : targets(level, player, new AABB(center, center).inflate(4.0))) {
                hurt(player, target, target == primary ? 10.0F : 8.0F);
                // Each target is pulled 0.65 horizontally toward that point and lifted by 0.18.
                Vec3 pull = center.subtract(target.position()).normalize().scale(0.65);
                target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.18, pull.z));
            }
            vfx(level, 2, player.getEyePosition().add(0, -0.35, 0), player);
            level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.0F, 0.72F);
            state.combo = 0;
        }
    }

    /**
     * Picks one skill by stance, checked in this order: crouching gives the beam, airborne gives
     * the vault, otherwise the dash. Returns true only when that skill fired, so false covers both
     * a missing blade and a cooldown.
     */
    public static boolean useSecondary(ServerPlayer player) {
        if (!holdsBlade(player)) return false;
        if (player.isCrouching()) return cloudpiercer(player);
        if (!player.onGround()) return vault(player);
        return dancingBlade(player);
    }

    /**
     * Unknown action codes are ignored, and all three actions need the blade in the main hand.
     */
    public static void handleAction(ServerPlayer player, int action) {
        if (!holdsBlade(player)) return;
        if (action == TORRENT_START) startTorrent(player);
        else if (action == TORRENT_RELEASE) releaseTorrent(player, false);
        else if (action == WINDBOUND_FURY) startFury(player);
    }

    /**
     * Dropping the blade cancels any dash, charge or area skill in progress but keeps the ready
     * ticks, so cooldowns keep running. The 30-tick jump boost is reapplied every 20 ticks,
     * overlapping so it stays up while the blade is held.
     */
    public static void tickPlayer(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        if (!holdsBlade(player)) {
            if (state != null) {
                state.torrentTicks = 0;
                state.dashTicks = 0;
                state.furyTicks = 0;
            }
            return;
        }
        if (player.tickCount % 20 == 0) player.addEffect(new MobEffectInstance(MobEffects.JUMP, 30, 0, true, false));
        // With no state, no skill has been used yet, so there is nothing to advance.
        if (state == null) return;

        ServerLevel level = player.serverLevel();
        // The dash lasts up to 8 ticks; each tick trails particles and looks for a target within
        // 1.8 blocks of the player's box.
        if (state.dashTicks > 0) {
            state.dashTicks--;
            windBurst(level, player.position().add(0, 0.9, 0), 8, 0.35);
            for (LivingEntity target : targets(level, player, player.getBoundingBox().inflate(1.8))) {
                // dashVictims holds entity ids, and add() is false for one already hit. The first
                // new hit ends the dash, so a dash strikes at most one target, and the player
                // bounces up with horizontal speed cut to a quarter.
                if (state.dashVictims.add(target.getId())) {
                    hurt(player, target, 14.0F);
                    target.setDeltaMovement(target.getDeltaMovement().add(0, 0.75, 0));
                    player.setDeltaMovement(player.getDeltaMovement().multiply(0.25, 1.0, 0.25).add(0, 0.55, 0));
                    impact(level, target.position().add(0, 1.0, 0));
                    state.dashTicks = 0;
                    break;
                }
            }
        }

        // The charge counts up from 1, so pulses fire at ticks 6, 12 and so on up to 60; at 60 the
        // charge also releases itself with automatic set to true.
        if (state.torrentTicks > 0) {
            state.torrentTicks++;
            if (state.torrentTicks % 6 == 0) torrentPulse(player);
            if (state.torrentTicks >= 60) releaseTorrent(player, true);
        }

        if (state.furyTicks > 0) tickFury(player, state);
    }

    /**
     * Handles one level per call. A vortex is dropped once its owner is not found on the server or
     * its remaining count falls to zero.
     */
    public static void tickLevel(ServerLevel level) {
        Iterator<Tornado> iterator = TORNADOES.iterator();
        while (iterator.hasNext()) {
            Tornado tornado = iterator.next();
            if (!tornado.dimension.equals(level.dimension())) continue;
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(tornado.owner);
            if (owner == null || --tornado.remaining <= 0) {
                iterator.remove();
                continue;
            }
            // The angle follows remaining, so the pattern turns as it counts down. The four arms
            // sit 90 degrees apart, with radii 0.6, 1.25, 1.9 and 2.55 and heights rising by 0.45.
            double angle = tornado.remaining * 0.42;
            for (int i = 0; i < 4; i++) {
                double radius = 0.6 + i * 0.65;
                Vec3 point = tornado.center.add(
                    Math.cos(angle + i * Math.PI / 2.0) * radius,
                    i * 0.45,
                    Math.sin(angle + i * Math.PI / 2.0) * radius
                );
                dust(level, point, 2, 0.08);
            }
            // Targets within 5 blocks of the center are drawn inward by 0.16 and lifted by 0.035
            // each tick. They take 5 damage, credited to the owner, when remaining is a multiple
            // of 20; from a start of 120 that is at 100, 80, 60, 40 and 20, five hits in all.
            for (LivingEntity target : targets(level, owner, new AABB(tornado.center, tornado.center).inflate(5.0))) {
                Vec3 pull = tornado.center.subtract(target.position()).normalize().scale(0.16);
                target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.035, pull.z));
                if (tornado.remaining % 20 == 0) hurt(owner, target, 5.0F);
            }
        }
    }

    /**
     * True from the start of the area skill until tickFury resets its counter; never creates
     * state.
     */
    public static boolean isFuryActive(Player player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.furyTicks > 0;
    }

    /**
     * The dash opens an 8-tick window with a cleared victim set and launches the player 2.2 along
     * the flat look direction plus 0.16 up.
     */
    private static boolean dancingBlade(ServerPlayer player) {
        State state = state(player);
        long now = serverTick(player);
        if (!ready(player, now, state.dancingReady, SKILL_DANCING_BLADE)) return false;
        state.dancingReady = now + DANCING_COOLDOWN;
        state.dashTicks = 8;
        state.dashVictims.clear();
        Vec3 look = horizontalLook(player);
        player.setDeltaMovement(look.scale(2.2).add(0, 0.16, 0));
        player.hasImpulse = true;
        vfx(player.serverLevel(), 3, player.position().add(0, 0.15, 0), player);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.9F, 1.2F);
        activated(player, SKILL_DANCING_BLADE, DANCING_COOLDOWN);
        return true;
    }

    /**
     * The beam casts a ray up to 32 blocks from the eye against block outlines, ignoring fluids,
     * and ends at the first block hit.
     */
    private static boolean cloudpiercer(ServerPlayer player) {
        State state = state(player);
        long now = serverTick(player);
        if (!ready(player, now, state.cloudReady, SKILL_CLOUDPIERCER)) return false;
        state.cloudReady = now + CLOUDPIERCER_COOLDOWN;
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 far = eye.add(look.scale(32.0));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, far, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? far : blockHit.getLocation();
        // Gathers living targets within 1.4 of that segment, nearest to the player first. Only the
        // first five take 18 damage and Slowness II for 60 ticks.
        List<LivingEntity> directHits = targetsAlong(level, player, eye, end, 1.4);
        for (int i = 0; i < Math.min(5, directHits.size()); i++) {
            LivingEntity direct = directHits.get(i);
            hurt(player, direct, 18.0F);
            direct.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, true));
            impact(level, direct.position().add(0, direct.getBbHeight() * 0.5, 0));
        }
        vfx(level, 9, eye.add(0, -0.3, 0), player);
        CelestialNetwork.sendVfx(level, 5, end, 0, 0);
        // Leaves a vortex at the beam's end for 120 ticks, owned by this player and tied to this
        // dimension.
        TORNADOES.add(new Tornado(level.dimension(), player.getUUID(), end, 120));
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 1.25F);
        activated(player, SKILL_CLOUDPIERCER, CLOUDPIERCER_COOLDOWN);
        return true;
    }

    /**
     * The vault is a mostly vertical launch, 1.10 up and 0.42 forward, followed by Slow Falling II
     * for 70 ticks.
     */
    private static boolean vault(ServerPlayer player) {
        State state = state(player);
        long now = serverTick(player);
        if (!ready(player, now, state.vaultReady, SKILL_VAULT)) return false;
        state.vaultReady = now + VAULT_COOLDOWN;
        Vec3 look = horizontalLook(player);
        player.setDeltaMovement(look.scale(0.42).add(0, 1.10, 0));
        player.hasImpulse = true;
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 70, 1, false, false));
        vfx(player.serverLevel(), 4, player.position(), player);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.9F, 1.25F);
        activated(player, SKILL_VAULT, VAULT_COOLDOWN);
        return true;
    }

    /**
     * Starts charging only when no charge is running and the skill is off cooldown. The cooldown
     * is set at release, not here, and the status sent now carries zero remaining ticks.
     */
    private static void startTorrent(ServerPlayer player) {
        State state = state(player);
        long now = serverTick(player);
        if (state.torrentTicks > 0 || !ready(player, now, state.torrentReady, SKILL_TORRENT)) return;
        state.torrentTicks = 1;
        vfx(player.serverLevel(), 6, player.position().add(0, 0.1, 0), player);
        CelestialNetwork.sendSkillStatus(player, SKILL_TORRENT, 0, true);
        player.displayClientMessage(Component.literal("涡流 · 长按蓄力，松开释放"), true);
    }

    /**
     * Each pulse draws a 52-point ring of radius 7. Every target in the box grown by 7 is pulled
     * 0.45 toward the player, lifted 0.12 and hit for 3.
     */
    private static void torrentPulse(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ring(level, player.position(), 7.0, 52);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.45F, 0.9F);
        for (LivingEntity target : targets(level, player, player.getBoundingBox().inflate(7.0))) {
            Vec3 pull = player.position().subtract(target.position()).normalize().scale(0.45);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.12, pull.z));
            hurt(player, target, 3.0F);
        }
    }

    /**
     * Ends a charge, whether it came from handleAction or from the 60-tick auto release; with no
     * charge running it does nothing, so a late manual release is ignored. Damage is 12 + charge /
     * 15 with charge capped at 60; for example, 30 ticks gives 14 and 60 gives 16.
     */
    private static void releaseTorrent(ServerPlayer player, boolean automatic) {
        State state = state(player);
        if (state.torrentTicks <= 0) return;
        int charge = state.torrentTicks;
        state.torrentTicks = 0;
        state.torrentReady = serverTick(player) + TORRENT_COOLDOWN;
        activated(player, SKILL_TORRENT, TORRENT_COOLDOWN);
        float damage = 12.0F + Math.min(charge, 60) / 15.0F;
        ServerLevel level = player.serverLevel();
        vfx(level, 10, player.position(), player);
        for (LivingEntity target : targets(level, player, player.getBoundingBox().inflate(7.0))) {
            hurt(player, target, damage);
            // Pushes each target 1.65 away from the player horizontally and 0.35 up. The sound
            // pitch differs: 1.2 for automatic releases and 1.55 for manual ones.
            Vec3 away = target.position().subtract(player.position()).normalize().scale(1.65);
            target.setDeltaMovement(target.getDeltaMovement().add(away.x, 0.35, away.z));
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.7F, automatic ? 1.2F : 1.55F);
    }

    /**
     * Unlike the charge, this skill starts its cooldown at activation. Resistance at amplifier 4
     * lasts 70 ticks, longer than the 55 ticks tickFury runs.
     */
    private static void startFury(ServerPlayer player) {
        State state = state(player);
        long now = serverTick(player);
        if (state.furyTicks > 0 || !ready(player, now, state.furyReady, SKILL_WINDBOUND_FURY)) return;
        state.furyReady = now + FURY_COOLDOWN;
        state.furyTicks = 1;
        CelestialNetwork.sendVfx(player.serverLevel(), 5, player.position(), player.getYRot(), 0);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 70, 4, false, false));
        activated(player, SKILL_WINDBOUND_FURY, FURY_COOLDOWN);
    }

    /**
     * The counter drives the stages: ticks 2 to 42 hover, pull and deflect, tick 43 slams down,
     * tick 50 strikes, and any tick past 55 resets to 0. Ticks 44 to 49 and 51 to 55 do nothing,
     * leaving time for the fall.
     */
    private static void tickFury(ServerPlayer player, State state) {
        state.furyTicks++;
        ServerLevel level = player.serverLevel();
        if (state.furyTicks <= 42) {
            // Each tick keeps 70% of horizontal speed and 40% of vertical speed and adds a small
            // lift, holding the player roughly in place. Rings are drawn on even ticks and widen
            // from 3.36 at tick 2 to 10.56 at tick 42.
            player.setDeltaMovement(player.getDeltaMovement().multiply(0.70, 0.40, 0.70).add(0, 0.055, 0));
            if (state.furyTicks % 2 == 0) ring(level, player.position(), 3.0 + state.furyTicks * 0.18, 40);
            for (LivingEntity target : targets(level, player, player.getBoundingBox().inflate(12.0))) {
                // Pulls targets within 12 blocks toward a point 2 blocks above the player.
                Vec3 pull = player.position().add(0, 2.0, 0).subtract(target.position()).normalize().scale(0.20);
                target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.09, pull.z));
            }
            // Projectiles in range that this player does not own have their velocity replaced
            // rather than added to, sending them off at 1.8, straight away from the player.
            for (Projectile projectile : level.getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(12.0), entity -> entity.getOwner() != player)) {
                Vec3 away = projectile.position().subtract(player.position()).normalize().scale(1.8);
                projectile.setDeltaMovement(away);
                projectile.hasImpulse = true;
            }
        } else if (state.furyTicks == 43) {
            player.setDeltaMovement(0.0, -2.2, 0.0);
            vfx(level, 10, player.position(), player);
        } else if (state.furyTicks == 50) {
            CelestialNetwork.sendVfx(level, 8, player.position().add(0, 0.03, 0), player.getYRot(), 0);
            ring(level, player.position(), 10.0, 100);
            // Deals 28 damage and Slowness V for 60 ticks, keeps 10% of horizontal speed and
            // zeroes vertical speed.
            for (LivingEntity target : targets(level, player, player.getBoundingBox().inflate(10.0))) {
                hurt(player, target, 28.0F);
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 4, false, true));
                target.setDeltaMovement(target.getDeltaMovement().multiply(0.10, 0.0, 0.10));
                impact(level, target.position().add(0, 0.8, 0));
            }
            level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.65F);
        } else if (state.furyTicks > 55) {
            state.furyTicks = 0;
        }
    }

    /**
     * Every skill entry point goes through here, so the first use creates the record.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
    }

    /**
     * Refuses while now is before readyAt and reports the remaining ticks, capped to int range.
     * The seconds shown round up to a tenth; for example, 37 ticks gives ceil(18.5) = 19, shown as
     * 1.9.
     */
    private static boolean ready(ServerPlayer player, long now, long readyAt, int skill) {
        if (now >= readyAt) return true;
        int remaining = (int) Math.min(Integer.MAX_VALUE, readyAt - now);
        // ticks to seconds, rounded up to a tenth
        double seconds = Math.ceil(remaining / 2.0) / 10.0;
        CelestialNetwork.sendSkillStatus(player, skill, remaining, false);
        player.displayClientMessage(Component.literal(skillName(skill) + " · 冷却 " + seconds + " 秒"), true);
        return false;
    }

    /**
     * Sends the full cooldown as the remaining ticks with true, and shows the skill name on the
     * action bar.
     */
    private static void activated(ServerPlayer player, int skill, int cooldown) {
        CelestialNetwork.sendSkillStatus(player, skill, cooldown, true);
        player.displayClientMessage(Component.literal(skillName(skill)), true);
    }

    /**
     * Ids with no case fall back to the default name.
     */
    private static String skillName(int skill) {
        return switch (skill) {
            case SKILL_DANCING_BLADE -> "疾风舞刃";
            case SKILL_CLOUDPIERCER -> "穿云星枪";
            case SKILL_VAULT -> "踏风升空";
            case SKILL_TORRENT -> "涡流";
            case SKILL_WINDBOUND_FURY -> "天穹风暴";
            default -> "星穹之刃";
        };
    }

    /**
     * Uses the server-wide tick count, so cooldowns keep running across dimension changes.
     */
    private static long serverTick(ServerPlayer player) {
        return player.server.getTickCount();
    }

    private static boolean holdsBlade(Player player) {
        return player.getMainHandItem().is(CelestialItems.ASTRAL_BLADE.get());
    }

    /**
     * Skips dead targets and the owner. Damage uses a player-attack source, so it is credited to
     * the owner.
     */
    private static void hurt(ServerPlayer owner, LivingEntity target, float damage) {
        if (!target.isAlive() || target == owner) return;
        target.hurt(owner.level().damageSources().playerAttack(owner), damage);
    }

    /**
     * Because && binds tighter than ||, any non-player passes the last clause. Players must be
     * neither creative nor spectator, and canHarmPlayer must allow the owner to hit them.
     */
    private static List<LivingEntity> targets(ServerLevel level, ServerPlayer owner, AABB box) {
        return level.getEntitiesOfClass(LivingEntity.class, box, target ->
            target != owner
                && target.isAlive()
                && !(target instanceof ArmorStand)
                && (!(target instanceof ServerPlayer other)
                || !other.isCreative()
                && !other.isSpectator()
                && owner.canHarmPlayer(other))
        );
    }

    /**
     * Keeps targets whose body center projects onto the segment from start to end and lies within
     * radius plus half the target's width of it; with radius 1.4 and width 0.6 the limit is 1.7.
     * The box only narrows the candidates first.
     */
    private static List<LivingEntity> targetsAlong(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, double radius) {
        Vec3 line = end.subtract(start);
        double length = line.length();
        Vec3 direction = line.normalize();
        AABB box = new AABB(start, end).inflate(radius);
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity target : targets(level, owner, box)) {
            Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
            double projection = center.subtract(start).dot(direction);
            if (projection < 0.0 || projection > length) continue;
            if (center.distanceTo(start.add(direction.scale(projection))) <= radius + target.getBbWidth() * 0.5) {
                result.add(target);
            }
        }
        // Sorts by squared distance to the owner, so callers can take the nearest targets first.
        result.sort(Comparator.comparingDouble(target -> target.distanceToSqr(owner)));
        return result;
    }

    /**
     * Flattens the look vector. When the player looks almost straight up or down, the flat part is
     * too short to normalize, so +Z is used instead.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0, look.z);
        return horizontal.lengthSqr() < 0.001 ? new Vec3(0, 0, 1) : horizontal.normalize();
    }

    private static void dust(ServerLevel level, Vec3 point, int count, double spread) {
        level.sendParticles(WIND, point.x, point.y, point.z, count, spread, spread, spread, 0.0);
    }

    /**
     * Adds cloud particles at a quarter of the dust count, at least one; 8 gives 2 and 30 gives 7.
     */
    private static void windBurst(ServerLevel level, Vec3 point, int count, double spread) {
        dust(level, point, count, spread);
        level.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, Math.max(1, count / 4), spread, spread, spread, 0.02);
    }

    /**
     * Spaces the points evenly around the circle, each a single particle 0.15 above the center.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            dust(level, center.add(Math.cos(angle) * radius, 0.15, Math.sin(angle) * radius), 1, 0.0);
        }
    }

    /**
     * Places steps + 1 points, including both ends. steps is length / spacing truncated and at
     * least 1, so 5 blocks at 0.25 gives 21 points.
     */
    private static void line(ServerLevel level, Vec3 start, Vec3 end, double spacing) {
        Vec3 delta = end.subtract(start);
        int steps = Math.max(1, (int) (delta.length() / spacing));
        for (int i = 0; i <= steps; i++) {
            dust(level, start.add(delta.scale((double) i / steps)), 2, 0.04);
        }
    }

    /**
     * Sweeps 35 points over 2.3 radians, centered on the flat look direction turned by degrees.
     * The points move out from 0.7 to 0.7 + radius while the height follows a sine arc from -0.5
     * up to 0.9 at the middle.
     */
    private static void slash(ServerLevel level, ServerPlayer player, float degrees, double radius) {
        Vec3 look = horizontalLook(player);
        double base = Math.atan2(look.z, look.x) + Math.toRadians(degrees);
        Vec3 origin = player.position().add(0, 1.1, 0);
        for (int i = 0; i <= 34; i++) {
            double angle = base - 1.15 + 2.3 * i / 34.0;
            double distance = 0.7 + radius * i / 34.0;
            dust(level, origin.add(Math.cos(angle) * distance, Math.sin(i * Math.PI / 34.0) * 1.4 - 0.5, Math.sin(angle) * distance), 2, 0.035);
        }
    }

    /**
     * Draws the line from just below eye level along the full look vector, with a particle every
     * 0.25 blocks.
     */
    private static void thrust(ServerLevel level, ServerPlayer player, double length) {
        Vec3 start = player.getEyePosition().add(0, -0.35, 0);
        line(level, start, start.add(player.getLookAngle().normalize().scale(length)), 0.25);
    }

    /**
     * Sends network effect type 7, then a burst of 30 dust particles with clouds and a sound at
     * the point.
     */
    private static void impact(ServerLevel level, Vec3 point) {
        CelestialNetwork.sendVfx(level, 7, point, 0, 0);
        windBurst(level, point, 30, 0.45);
        level.playSound(null, point.x, point.y, point.z, SoundEvents.BREEZE_DEATH, SoundSource.PLAYERS, 0.65F, 1.65F);
    }

    private static void sound(ServerLevel level, ServerPlayer player, float volume, float pitch) {
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Sends the player's yaw and pitch with the effect as its orientation.
     */
    private static void vfx(ServerLevel level, int type, Vec3 position, ServerPlayer player) {
        CelestialNetwork.sendVfx(level, type, position, player.getYRot(), player.getXRot());
    }

    /**
     * Ready fields hold absolute server ticks; their default of zero means the skill is ready at
     * once.
     */
    private static final class State {
        int combo;
        long comboExpires;
        /**
         * These counters are nonzero only while their skill is running, and tickPlayer zeroes them
         * when the blade leaves the main hand.
         */
        int dashTicks;
        final Set<Integer> dashVictims = new HashSet<>();
        int torrentTicks;
        int furyTicks;
        long dancingReady;
        long cloudReady;
        long vaultReady;
        long torrentReady;
        long furyReady;
    }

    /**
     * remaining counts down by one on each tickLevel call for the vortex's dimension.
     */
    private static final class Tornado {
        final ResourceKey<Level> dimension;
        final UUID owner;
        final Vec3 center;
        int remaining;

        Tornado(ResourceKey<Level> dimension, UUID owner, Vec3 center, int remaining) {
            this.dimension = dimension;
            this.owner = owner;
            this.center = center;
            this.remaining = remaining;
        }
    }
}
