// Stand-in for Minecraft's MoveThroughVillageGoal: villages are not modelled on the stand-in level, so it never runs.
package net.minecraft.world.entity.ai.goal;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.PathfinderMob;

public class MoveThroughVillageGoal extends Goal {
    private final PathfinderMob mob;

    public MoveThroughVillageGoal(PathfinderMob mob, double speedModifier, boolean onlyAtNight, int distanceToPoi, BooleanSupplier canDealWithDoors) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
