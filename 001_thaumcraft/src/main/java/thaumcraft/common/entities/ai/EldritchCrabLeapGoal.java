package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Eldritch crab leap upkeep: while a living target is set, tries a leap every tick (distance, ground and cooldown are checked by the crab).
 */
public final class EldritchCrabLeapGoal extends Goal {

    private final LegacyThaumcraftMobEntity crab;

    public EldritchCrabLeapGoal(LegacyThaumcraftMobEntity crab) {
        this.crab = crab;
    }

    @Override
    public boolean canUse() {
        // No flags are set, so the melee and movement goals keep running alongside this one.
        LivingEntity target = crab.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void tick() {
        crab.tryEldritchCrabLeap();
    }
}
