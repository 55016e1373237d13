// Stand-in for Minecraft's AvoidEntityGoal: runs to a spot away from the nearest entity of a class within range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final Predicate<LivingEntity> avoidPredicate;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;
    private Vec3 dest;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist,
                           double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate.and(predicateOnAvoidEntity);
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Minecraft's goal also needs the mob to see the entity; here any match in the box counts.
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e != mob && e.isAlive() && avoidPredicate.test(e))
                .stream().min(java.util.Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (toAvoid == null) {
            return false;
        }
        // A spot it can reach that leaves it further from what it runs from.
        dest = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        return dest != null && toAvoid.distanceToSqr(dest) > toAvoid.distanceToSqr(mob);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        // Speed is chosen once here, while Minecraft's goal checks each tick and switches between
        // sprint within 7 blocks and walk beyond.
        double speed = mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier;
        mob.getNavigation().moveTo(dest.x, dest.y, dest.z, speed);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }
}
