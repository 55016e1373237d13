/*
 * On the server, once every ten ticks of a player's life, this scans living entities within a
 * range that grows with the amplifier. Each one must pass a forward view cone, line of sight, the
 * absence of Wither and the server's PvP setting. Each survivor gets 80 ticks of Wither credited
 * to the player and is turned against them. The cone test is a public static helper that takes the
 * player, target and range.
 */
package thaumcraft.common.effects;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class DeathGazeMobEffect extends MobEffect {

    /**
     * Full cone aperture in radians; the test compares against the cosine of half of it, 0.375
     * rad, roughly 0.93.
     */
    private static final float LEGACY_APERTURE = 0.75F;

    public DeathGazeMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x664433);
    }

    @Override
    public boolean applyEffectTick(LivingEntity affected, int amplifier) {
        if (!(affected instanceof Player player) || !(affected.level() instanceof ServerLevel level)) {
            return true;
        }
        // The tick hook below returns true every tick, so this modulo limits the scan to once per
        // ten player ticks.
        if (player.tickCount % 10 != 0) {
            return true;
        }

        // Range is 8 at amplifier 0 and 11 at 1; from amplifier 6 on (8 + 18 = 26) it is clipped
        // to 24.
        int range = Math.min(8 + amplifier * 3, 24);
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(range),
                candidate -> candidate != player && candidate.isAlive() && candidate.isPickable());

        for (LivingEntity target : targets) {
            // Already-withered targets are skipped, so an active Wither is not reapplied each
            // scan; players count only when the server allows PvP.
            if (target.hasEffect(MobEffects.WITHER)
                    || !isInLegacyViewCone(player, target, range)
                    || !player.hasLineOfSight(target)
                    || target instanceof Player && !level.getServer().isPvpAllowed()) {
                continue;
            }
            // Setting both hurt links and, for pathfinding mobs, the target makes the victim treat
            // the player as its attacker.
            target.setLastHurtByMob(player);
            target.setLastHurtMob(player);
            if (target instanceof PathfinderMob mob) {
                mob.setTarget(player);
            }
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0), player);
        }

        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    /**
     * True if the target's center lies within a cone along the player's look direction,
     * with a half-angle of half the aperture, and closer than {@code range} along that axis.
     */
    public static boolean isInLegacyViewCone(Player player, LivingEntity target, int range) {
        Vec3 apex = player.getEyePosition();
        Vec3 targetCenter = new Vec3(
                target.getX(),
                target.getBoundingBox().minY + target.getBbHeight() / 2.0F,
                target.getZ());
        Vec3 toTarget = targetCenter.subtract(apex);
        double distance = toTarget.length();
        // A target centred exactly on the eye would make the cosine divide by zero, so it is
        // rejected.
        if (distance == 0.0D) {
            return false;
        }
        Vec3 axis = player.getLookAngle().normalize();
        double projection = toTarget.dot(axis);
        // projection / distance is the cosine of the angle off the look axis; a target 5 blocks
        // dead ahead gives 1 > 0.93 and passes if 5 < range.
        return projection / distance > Math.cos(LEGACY_APERTURE / 2.0F) && projection < range;
    }
}
