package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Eldritch golem slam upkeep: while a living target is set, tries the area slam every tick (range and cooldown are checked by the golem).
 */
public final class EldritchGolemSlamGoal extends Goal {

    private final LegacyThaumcraftMobEntity golem;

    public EldritchGolemSlamGoal(LegacyThaumcraftMobEntity golem) {
        this.golem = golem;
    }

    @Override
    public boolean canUse() {
        // No flags are set, so the melee and movement goals keep running alongside this one.
        LivingEntity target = golem.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void tick() {
        golem.tryEldritchGolemSlam();
    }
}
