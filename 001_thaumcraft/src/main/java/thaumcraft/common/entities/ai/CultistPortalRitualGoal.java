/*
 * Runs a portal entity's ritual step each tick, but only while the entity is in a server-side
 * level. On the client, canUse is false, so the ritual never ticks there. canContinueToUse repeats
 * the same check, so the goal stops if the level is not a ServerLevel.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/**
 * Portal ritual upkeep: runs the portal's ritual tick while on the server.
 */
public final class CultistPortalRitualGoal extends Goal {

    private final LegacyThaumcraftMobEntity portal;

    public CultistPortalRitualGoal(LegacyThaumcraftMobEntity portal) {
        this.portal = portal;
    }

    @Override
    public boolean canUse() {
        return portal.level() instanceof ServerLevel;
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
    public void tick() {
        // The pattern match re-checks the level and binds the ServerLevel that the ritual tick
        // needs as its argument.
        if (portal.level() instanceof ServerLevel level) {
            portal.tickCultistPortalRitual(level);
        }
    }
}
