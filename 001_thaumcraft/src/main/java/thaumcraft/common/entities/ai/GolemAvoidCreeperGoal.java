/*
 * Makes a golem flee the nearest visible, live, swelling creeper within a box inflated by 5 around
 * it. canUse picks the creeper and a random escape point away from it. The point is accepted only
 * if it lies farther from the creeper than the golem does. start adds a horizontal shove away plus
 * a 0.3 upward hop and begins pathing there. tick raises speed when the creeper is close, and stop
 * clears both fields. The goal ends when the creeper dies or stops swelling, or when the path
 * finishes.
 */
package thaumcraft.common.entities.ai;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * Escape task for golems. An armed creeper within 5 blocks and line-of-sight triggers
 * flight away from it with an upward hop.
 */
public final class GolemAvoidCreeperGoal extends Goal {

    private final ThaumcraftGolemEntity golem;
    private Creeper creeper;
    private Vec3 escape;

    public GolemAvoidCreeperGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // A getSwellDir above zero means the creeper is swelling toward exploding. The minimum by
        // squared distance picks the closest such creeper.
        creeper = golem.level().getEntitiesOfClass(Creeper.class, golem.getBoundingBox().inflate(5.0),
                        entity -> entity.isAlive() && entity.getSwellDir() > 0
                                && golem.getSensing().hasLineOfSight(entity))
                .stream().min(Comparator.comparingDouble(golem::distanceToSqr)).orElse(null);
        if (creeper == null) {
            return false;
        }
        // Searches up to 16 blocks horizontally and 7 vertically, away from the creeper's
        // position. The result can be null, in which case the goal does not start.
        escape = DefaultRandomPos.getPosAway(golem, 16, 7, creeper.position());
        return escape != null && creeper.distanceToSqr(escape) > creeper.distanceToSqr(golem);
    }

    @Override
    public boolean canContinueToUse() {
        return creeper != null && creeper.isAlive() && creeper.getSwellDir() > 0
                && !golem.getNavigation().isDone();
    }

    @Override
    public void start() {
        // Y is zeroed before normalising, so the shove is purely horizontal. If the golem and
        // creeper share x and z, normalize yields zero and only the hop applies.
        Vec3 away = golem.position().subtract(creeper.position()).multiply(1.0, 0.0, 1.0).normalize();
        golem.setDeltaMovement(golem.getDeltaMovement().add(away.x * 0.2, 0.3, away.z * 0.2));
        golem.getNavigation().moveTo(escape.x, escape.y, escape.z, 1.125);
    }

    @Override
    public void tick() {
        // 49 is 7 squared, so within 7 blocks the golem paths at 1.25, and farther out at 1.125.
        golem.getNavigation().setSpeedModifier(golem.distanceToSqr(creeper) < 49.0 ? 1.25 : 1.125);
    }

    @Override
    public void stop() {
        creeper = null;
        escape = null;
    }
}
