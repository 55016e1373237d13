/*
 * Target goal that picks an animal for a golem to attack when its home area holds more than two of
 * one species. canUse scans a box around home, inflated by the work range, for animals the golem
 * accepts. It keeps those whose exact class appears more than twice and takes the one with the
 * highest tickCount. start hands that animal to the golem. canContinueToUse re-scans each time, so
 * the goal stops once that species drops to two.
 */
package thaumcraft.common.entities.ai;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * Butcher work rule: once a home area holds more than two animals of the same species,
 * target the one among them with the highest tick count.
 */
public final class GolemButcherTargetGoal extends TargetGoal {

    private final ThaumcraftGolemEntity golem;

    public GolemButcherTargetGoal(ThaumcraftGolemEntity golem) {
        // Arguments: mustSee is true, so the target has to stay visible; mustReach is false, so no
        // path check is made.
        super(golem, true, false);
        this.golem = golem;
    }

    @Override
    public boolean canUse() {
        AABB area = new AABB(golem.home()).inflate(golem.workRange());
        List<Animal> adults = golem.level().getEntitiesOfClass(Animal.class, area,
                animal -> golem.isValidTarget(animal));
        // Counting runs per candidate over the whole list, so the cost grows with the square of
        // the number of animals. For example, three cows and two pigs leave only the cows
        // eligible, and the cow with the highest tickCount wins.
        targetMob = adults.stream()
                .filter(candidate -> adults.stream()
                        .filter(other -> other.getClass() == candidate.getClass()).count() > 2)
                .max(Comparator.comparingInt(entity -> entity.tickCount))
                .orElse(null);
        return targetMob != null;
    }

    @Override
    public boolean canContinueToUse() {
        return targetMob != null && golem.isValidTarget(targetMob)
                && sameSpeciesCount(targetMob) > 2 && super.canContinueToUse();
    }

    @Override
    public void start() {
        golem.setTarget(targetMob);
        super.start();
    }

    /**
     * Repeats the area scan, this time for the target's exact class. The count includes the target
     * itself while it remains valid.
     */
    private long sameSpeciesCount(LivingEntity target) {
        return golem.level().getEntitiesOfClass(Animal.class,
                new AABB(golem.home()).inflate(golem.workRange()),
                animal -> golem.isValidTarget(animal) && animal.getClass() == target.getClass()).size();
    }
}
