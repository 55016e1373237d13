/*
 * A goal that always runs and holds the movement flag, and hands each tick to the mob's own flight
 * routine. Other goals that need movement cannot run at the same time.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

public final class LegacyFlyingPursuitGoal extends Goal {
    private final LegacyThaumcraftMobEntity mob;

    public LegacyFlyingPursuitGoal(LegacyThaumcraftMobEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE));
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
        mob.tickLegacyFlight();
    }
}
