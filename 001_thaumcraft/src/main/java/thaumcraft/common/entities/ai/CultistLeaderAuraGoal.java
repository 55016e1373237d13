/*
 * Keeps a leader mob's aura running by calling its aura tick on every game tick. The goal claims
 * no control flags, so it runs alongside movement, look and target goals.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Leader aura upkeep: always active, ticks the leader's aura every tick.
 */
public final class CultistLeaderAuraGoal extends Goal {

    private final LegacyThaumcraftMobEntity leader;

    public CultistLeaderAuraGoal(LegacyThaumcraftMobEntity leader) {
        this.leader = leader;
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
    public boolean requiresUpdateEveryTick() {
        // Without this, the goal selector would tick this goal only on alternate ticks.
        return true;
    }

    @Override
    public void tick() {
        leader.tickCultistLeaderAura();
    }
}
