/*
 * Holds a ritualist cleric in place at its restriction centre while it is flagged as a ritualist
 * and has a restriction. The goal claims the move, look and target flags. start clears the
 * cleric's target and navigation. Each tick then stops navigation, zeroes horizontal motion and
 * turns the head toward the home block. Every 40 ticks it checks that the cleric is still close
 * and the block is still an Eldritch Altar. If either check fails, it clears the ritualist flag,
 * which makes canContinueToUse false.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.CultistClericEntity;
import thaumcraft.common.registry.TCBlocks;

/**
 * A ritual cleric channels the Eldritch Altar: rooted to the home block, validating it
 * every 2 seconds and dropping the ritual when the altar is gone or the cultist strays.
 */
public final class CultistRitualGoal extends Goal {

    private final CultistClericEntity cleric;

    public CultistRitualGoal(CultistClericEntity cleric) {
        this.cleric = cleric;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        return cleric.isRitualist() && cleric.hasRestriction();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        cleric.setTarget(null);
        cleric.getNavigation().stop();
    }

    @Override
    public void tick() {
        BlockPos home = cleric.getRestrictCenter();
        // distSqr above 16 means more than 4 blocks away: a cleric at offset (3,0,3) has distSqr
        // 18 and drops the ritual. The modulo 40 limits this check to once every 2 seconds.
        if (cleric.tickCount % 40 == 0
                && (home.distSqr(cleric.blockPosition()) > 16
                || !cleric.level().getBlockState(home).is(TCBlocks.ELDRITCH_ALTAR.get()))) {
            cleric.setRitualist(false);
            return;
        }
        cleric.getNavigation().stop();
        cleric.setDeltaMovement(0.0, cleric.getDeltaMovement().y, 0.0);
        // Aims at the centre of the block above home, at (x+0.5, y+1.5, z+0.5).
        cleric.getLookControl().setLookAt(
                home.getX() + 0.5, home.getY() + 1.5, home.getZ() + 0.5, 10.0f, 40.0f);
    }
}
