// Stand-in for Minecraft's FlyingPathNavigation: navigation for flying mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Only stored, unlike Minecraft, where door flags steer path finding.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }
}
