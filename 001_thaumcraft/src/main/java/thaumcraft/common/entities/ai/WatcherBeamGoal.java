/*
 * Makes a watcher stand still, charge a beam at its target, then hurt the target and drop it.
 * start sets charge to -10, the beam target is set when charge reaches 0, and damage lands once
 * charge reaches getBeamDuration. The goal ends when the target dies, comes within 3 blocks, or is
 * cleared, which happens after a hit or when line of sight is lost. stop clears both the beam and
 * the target.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.WatcherEntity;

public final class WatcherBeamGoal extends Goal {
    private final WatcherEntity watcher;
    /**
     * Charge counter. Negative values are a wind-up before the beam appears, so -10 needs 10 ticks
     * to reach 0.
     */
    private int charge;

    public WatcherBeamGoal(WatcherEntity watcher) {
        this.watcher = watcher;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = watcher.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = watcher.getTarget();
        // Unlike canUse, continuing requires the target to be more than 3 blocks away (9 squared).
        // A closer target ends the goal, and stop then clears it.
        return target != null && target.isAlive() && watcher.distanceToSqr(target) > 9.0D;
    }

    @Override
    public void start() {
        charge = -10;
        watcher.getNavigation().stop();
        watcher.setBeamTarget(null);
        watcher.setGazing(false);
    }

    @Override
    public void stop() {
        watcher.setBeamTarget(null);
        watcher.setTarget(null);
    }

    @Override
    public void tick() {
        LivingEntity target = watcher.getTarget();
        if (target == null) return;
        watcher.getNavigation().stop();
        watcher.getLookControl().setLookAt(target, 90.0F, 90.0F);
        // Losing sight clears the target, which fails the next continue check. The charge then
        // restarts at -10 on the next start.
        if (!watcher.hasLineOfSight(target)) {
            watcher.setTarget(null);
            return;
        }
        charge++;
        if (charge == 0) watcher.setBeamTarget(target);
        if (charge >= watcher.getBeamDuration()) {
            // Damage comes as two hits: indirect magic of 3 on hard difficulty and 1 otherwise,
            // then a mob attack equal to the attack damage attribute.
            float magic = watcher.level().getDifficulty() == Difficulty.HARD ? 3.0F : 1.0F;
            target.hurt(watcher.damageSources().indirectMagic(watcher, watcher), magic);
            target.hurt(watcher.damageSources().mobAttack(watcher), (float) watcher.getAttributeValue(Attributes.ATTACK_DAMAGE));
            watcher.setTarget(null);
        }
    }
}
