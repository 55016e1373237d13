// Stand-in for Minecraft's DragonChargePlayerPhase: the dragon flies at a target point.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase implements DragonPhaseInstance {
    private Vec3 target;

    public void setTarget(Vec3 target) {
        this.target = target;
    }

    public Vec3 getFlyTargetLocation() {
        return target;
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> getPhase() {
        return EnderDragonPhase.CHARGING_PLAYER;
    }
}
