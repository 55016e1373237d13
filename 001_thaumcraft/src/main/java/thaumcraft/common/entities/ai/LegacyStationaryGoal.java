/*
 * A goal that always runs and calls the mob's position-holding routine every tick.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

public final class LegacyStationaryGoal extends Goal {
    private final LegacyThaumcraftMobEntity mob;

    /**
     * No control flags are set, so the goal selector never lets this goal block another goal.
     */
    public LegacyStationaryGoal(LegacyThaumcraftMobEntity mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return true;
    }

    @Override
    public void tick() {
        mob.holdLegacyPosition();
    }
}
