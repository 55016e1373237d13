/*
 * Runs a timed, server-side area effect that a player casts while wearing a full armor set.
 * activate records a field centred on the caster's current position and starts a cooldown for that
 * caster. tick is called once per player: it drops expired fields and applies only that player's
 * own field, and only while they are in the field's dimension. Fields, cooldowns and crouch
 * deadlines live in static maps keyed by player UUID. Inside the field, players wearing a specific
 * four-piece set are only slowed; other players are forced to crouch, other entities are laid
 * flat, and mobs lose their path and target.
 */
package thaumcraft.celestial.common.world;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.celestial.common.item.CelestialEquipmentItems;

public final class AstralDominionManager {
    /**
     * DURATION and COOLDOWN are in game ticks, at 20 per second: 10 seconds of field and a
     * 30-second cooldown. The cooldown counts from activation, so it ends 20 seconds after the
     * field does.
     */
    private static final int DURATION = 200;
    private static final int COOLDOWN = 600;
    private static final double RADIUS = 40.0D;
    /**
     * Each caster holds at most one field, so recasting replaces the earlier entry.
     */
    private static final Map<UUID, Field> FIELDS = new HashMap<>();
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Game time until which a player stays forced to crouch.
     */
    private static final Map<UUID, Long> SUPPRESSED_PLAYERS = new HashMap<>();

    private AstralDominionManager() {
    }

    public static void activate(ServerPlayer caster) {
        if (!CelestialEquipmentItems.AstralArmorItem.wearsFullSet(caster)) {
            caster.displayClientMessage(Component.translatable("message.thaumcraft.astral_pressure.requires_set"), true);
            return;
        }
        long now = caster.level().getGameTime();
        // A missing entry reads as 0, so a player who never cast, or whose cooldown was pruned, is
        // ready at once.
        long ready = COOLDOWNS.getOrDefault(caster.getUUID(), 0L);
        // Example: with ready - now = 21 ticks, (21 + 19) / 20 shows 2 seconds.
        if (now < ready) {
            // Remaining cooldown in seconds, rounded up
            caster.displayClientMessage(Component.translatable("message.thaumcraft.astral_pressure.cooldown", (ready - now + 19L) / 20L), true);
            return;
        }
        // The centre stays fixed at the cast position and does not follow the caster. The
        // dimension is stored as its location string so tick can compare it.
        FIELDS.put(caster.getUUID(), new Field(caster.level().dimension().location().toString(), caster.position(), now + DURATION));
        COOLDOWNS.put(caster.getUUID(), now + COOLDOWN);
        caster.level().playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.5F, 0.55F);
        caster.displayClientMessage(Component.translatable("message.thaumcraft.astral_pressure.activated"), true);
    }

    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        // Release a player whose suppression was not refreshed by an active field
        Long suppressedUntil = SUPPRESSED_PLAYERS.get(player.getUUID());
        // The check is strict, so a deadline of now + 2 survives two more ticks. applyField renews
        // it every tick a player is in range, so release comes a couple of ticks after they leave
        // or the field ends.
        if (suppressedUntil != null && now > suppressedUntil) {
            SUPPRESSED_PLAYERS.remove(player.getUUID());
            player.setShiftKeyDown(false);
            if (player.getPose() == Pose.CROUCHING) {
                player.setPose(Pose.STANDING);
            }
        }
        // Every 20 of this player's ticks, cooldowns that ran out more than 1200 ticks ago are
        // dropped. getOrDefault already treats a missing entry as ready, so dropping them changes
        // nothing.
        if (player.tickCount % 20 == 0) {
            COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() + 1200L < now);
        }
        // Removing through the iterator lets expired fields of any caster be pruned while the map
        // is being walked, by whichever player is ticked.
        Iterator<Map.Entry<UUID, Field>> iterator = FIELDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Field> entry = iterator.next();
            Field field = entry.getValue();
            if (now >= field.expiresAt()) {
                iterator.remove();
                continue;
            }
            // A field is only applied while its own caster is ticked in the same dimension
            if (!field.dimension().equals(level.dimension().location().toString())
                    || !entry.getKey().equals(player.getUUID())) {
                continue;
            }
            applyField(level, entry.getKey(), field, now);
        }
    }

    private static void applyField(ServerLevel level, UUID casterId, Field field, long now) {
        // A zero-size box inflated by RADIUS is an 80-block cube, and the distance check trims it
        // to a sphere. A target offset by (40, 40, 40) is about 69 blocks away and is skipped.
        AABB area = new AABB(field.center(), field.center()).inflate(RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity.isAlive() && !entity.getUUID().equals(casterId))) {
            double distance = target.position().distanceTo(field.center());
            if (distance > RADIUS) {
                continue;
            }
            boolean resisting = target instanceof Player player && wearsAwakenedGodSet(player);
            Vec3 movement = target.getDeltaMovement();
            if (resisting) {
                target.setPose(Pose.STANDING);
                // Keeps 16% of horizontal speed and clamps upward speed to zero, so the target can
                // fall but not rise. hurtMarked sends the new velocity to the client.
                target.setDeltaMovement(movement.x * 0.16D, Math.min(movement.y, 0.0D), movement.z * 0.16D);
                target.hurtMarked = true;
            } else {
                if (target instanceof Player player) {
                    // Renewed on every tick the field reaches this player, so the crouch lasts
                    // only while they stay inside.
                    SUPPRESSED_PLAYERS.put(player.getUUID(), now + 2L);
                    player.setShiftKeyDown(true);
                    player.setPose(Pose.CROUCHING);
                    player.setDeltaMovement(0.0D, Math.min(movement.y, 0.0D), 0.0D);
                    player.hurtMarked = true;
                } else {
                    // Non-player entities are held in the flat swimming pose rather than
                    // crouching.
                    target.setPose(Pose.SWIMMING);
                    target.setDeltaMovement(0.0D, Math.min(movement.y, 0.0D), 0.0D);
                    target.hurtMarked = true;
                    if (target instanceof Mob mob) {
                        mob.getNavigation().stop();
                        mob.setTarget(null);
                    }
                }
            }
            // Adding the entity id staggers the particles, so each target shows them on alternate
            // ticks and not all targets on the same tick.
            if ((now + target.getId()) % 2L == 0L) {
                double y = target.getY() + target.getBbHeight() + 0.25D;
                level.sendParticles(ParticleTypes.WHITE_ASH, target.getX(), y, target.getZ(), 5,
                        target.getBbWidth() * 0.45D, 0.18D, target.getBbWidth() * 0.45D, 0.005D);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), y + 0.15D, target.getZ(), 2,
                        target.getBbWidth() * 0.25D, 0.08D, target.getBbWidth() * 0.25D, 0.0D);
            }
        }
    }

    private static boolean wearsAwakenedGodSet(Player player) {
        return hasPath(player, EquipmentSlot.HEAD, "cowl_abyssal_depths")
                && hasPath(player, EquipmentSlot.CHEST, "robes_stratosphere")
                && hasPath(player, EquipmentSlot.LEGS, "leggings_burning_mantle")
                && hasPath(player, EquipmentSlot.FEET, "boots_horizontal_shield");
    }

    private static boolean hasPath(Player player, EquipmentSlot slot, String path) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
        // The resisting set is matched by the item's registry namespace and path, so each of the
        // four slots must hold exactly that item.
        return id != null && id.getNamespace().equals("thaumic_tinkerer") && id.getPath().equals(path);
    }

    private record Field(String dimension, Vec3 center, long expiresAt) {
    }
}
