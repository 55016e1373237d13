/*
 * Holds a tamed, grounded Pech that is out of water in place while it trades, stopping navigation
 * on start and again on every tick.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.PechEntity;

public final class PechTradeGoal extends Goal {
    private final PechEntity pech;

    public PechTradeGoal(PechEntity pech) {
        this.pech = pech;
        setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return pech.isAlive() && !pech.isInWater() && pech.isTamed() && pech.onGround() && pech.isTrading();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        pech.getNavigation().stop();
    }

    @Override
    public void tick() {
        pech.getNavigation().stop();
    }

    @Override
    public void stop() {
        // Trading is cleared on stop only if the Pech is no longer tamed. A tamed Pech that left
        // the ground or entered water keeps its trading state.
        if (!pech.isTamed()) pech.setTrading(false);
    }
}
