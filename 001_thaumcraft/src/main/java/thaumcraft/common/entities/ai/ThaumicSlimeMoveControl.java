/*
 * Gives a slime a move control that walks straight ahead along a yaw it is given. setDirection
 * sets the heading, and either setter requests forward motion. Each tick turns body and head
 * toward the heading, then consumes a MOVE_TO request by resetting it to WAIT.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;

import thaumcraft.common.entities.ThaumicSlimeEntity;

public final class ThaumicSlimeMoveControl extends MoveControl {
    private final ThaumicSlimeEntity slime;
    private float wantedYRot;

    public ThaumicSlimeMoveControl(ThaumicSlimeEntity slime) {
        super(slime);
        this.slime = slime;
        this.wantedYRot = slime.getYRot();
    }

    public void setDirection(float yRot) {
        wantedYRot = yRot;
        operation = Operation.MOVE_TO;
    }

    public void setWantedMovement(double speedModifier) {
        this.speedModifier = speedModifier;
        operation = Operation.MOVE_TO;
    }

    @Override
    public void tick() {
        // Yaw turns at most 90 degrees per tick toward the wanted value, and head and body
        // rotation are snapped to the result.
        slime.setYRot(rotlerp(slime.getYRot(), wantedYRot, 90.0F));
        slime.yHeadRot = slime.getYRot();
        slime.yBodyRot = slime.getYRot();
        if (operation != Operation.MOVE_TO) {
            slime.setZza(0.0F);
            slime.setXxa(0.0F);
            slime.setSpeed(0.0F);
            return;
        }
        // Each request lasts one tick. Without a new setter call, the next tick zeroes forward
        // input and speed.
        operation = Operation.WAIT;
        // Speed is the requested modifier times the movement speed attribute, for example 0.8
        // times 0.3 gives 0.24.
        float speed = (float) (speedModifier * slime.getAttributeValue(Attributes.MOVEMENT_SPEED));
        slime.setSpeed(speed);
        slime.setZza(1.0F);
        slime.setXxa(0.0F);
    }
}
