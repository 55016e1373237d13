package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Taintacle strike upkeep: while a living target is set, tries a strike every tick (reach, sight and cooldown are checked by the taintacle).
 */
public final class TaintacleAttackGoal extends Goal {

    private final LegacyThaumcraftMobEntity taintacle;

    public TaintacleAttackGoal(LegacyThaumcraftMobEntity taintacle) {
        this.taintacle = taintacle;
    }

    @Override
    public boolean canUse() {
        // No flags are set, so the melee and movement goals keep running alongside this one.
        LivingEntity target = taintacle.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void tick() {
        taintacle.tryTaintacleStrike();
    }
}
