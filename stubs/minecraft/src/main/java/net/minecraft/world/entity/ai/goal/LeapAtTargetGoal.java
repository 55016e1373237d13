// Stand-in for Minecraft's LeapAtTargetGoal: jumps at a near target from the ground.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;
    private LivingEntity target;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        target = mob.getTarget();
        // Minecraft's goal also refuses while the mob carries a passenger; this stub does not
        // check that.
        if (target == null || !mob.onGround()) {
            return false;
        }
        double distance = mob.distanceToSqr(target);
        return distance >= 4.0 && distance <= 16.0 && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.onGround();
    }

    @Override
    public void start() {
        Vec3 motion = mob.getDeltaMovement();
        Vec3 towards = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
        if (towards.lengthSqr() > 1.0E-7) {
            towards = towards.normalize().scale(0.4).add(motion.scale(0.2));
        }
        mob.setDeltaMovement(towards.x, yd, towards.z);
        mob.setOnGround(false);
    }
}
