/*
 * Moves a trunk that is not set to stay toward a living attack target, or otherwise toward its
 * owner when the owner shares its level and is more than 5 blocks away. In tick the target takes
 * priority over the owner. The trunk hops while its path is in progress, and beyond 20 blocks from
 * the owner it first tries to teleport.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import thaumcraft.common.entities.TravelingTrunkEntity;

public final class TravelingTrunkFollowOwnerGoal extends Goal {
    private final TravelingTrunkEntity trunk;

    public TravelingTrunkFollowOwnerGoal(TravelingTrunkEntity trunk) {
        this.trunk = trunk;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        Player owner = trunk.getOwnerServerPlayer();
        LivingEntity target = trunk.getTarget();
        // Because && binds tighter than ||, the staying check covers both cases, while the level
        // check and the 5-block (25 squared) distance apply only to the owner.
        return !trunk.isStaying() && (owner != null && owner.level() == trunk.level()
            && trunk.distanceToSqr(owner) > 25.0D
            || target != null && target.isAlive());
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void tick() {
        LivingEntity target = trunk.getTarget();
        if (target != null && target.isAlive()) {
            trunk.getLookControl().setLookAt(target, 10.0F, 20.0F);
            // An upgrade value of 0 moves at 1.45, and any other value moves at 1.15.
            trunk.getNavigation().moveTo(target, trunk.upgrade() == 0 ? 1.45D : 1.15D);
            trunk.tryLegacyAttack(target);
            hopIfMoving();
            return;
        }

        Player owner = trunk.getOwnerServerPlayer();
        if (owner == null || owner.level() != trunk.level()) return;
        // Beyond 20 blocks (400 squared), a successful teleport ends the tick. If the teleport
        // fails, the trunk paths there as usual.
        if (trunk.distanceToSqr(owner) > 400.0D && trunk.teleportNearOwner(owner)) return;
        trunk.getLookControl().setLookAt(owner, 10.0F, 20.0F);
        trunk.getNavigation().moveTo(owner, trunk.upgrade() == 0 ? 1.45D : 1.15D);
        hopIfMoving();
    }

    private void hopIfMoving() {
        // The trunk jumps only when on the ground with a path in progress.
        if (trunk.onGround() && trunk.getNavigation().isInProgress()) trunk.getJumpControl().jump();
    }

    @Override
    public void stop() {
        trunk.getNavigation().stop();
    }
}
