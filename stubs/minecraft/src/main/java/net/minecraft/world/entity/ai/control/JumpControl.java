// Stand-in for Minecraft's JumpControl: a jump asked for by AI, made on the next control tick from the ground.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        jump = true;
    }

    public void tick() {
        if (jump && mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().x, 0.42, mob.getDeltaMovement().z);
        }
        jump = false;
    }
}
