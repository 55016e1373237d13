/*
 * Retaliation targeting for golems: it behaves like HurtByTargetGoal but only picks or keeps an
 * attacker that the golem's isValidTarget accepts.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemHurtByTargetGoal extends HurtByTargetGoal {
    private final ThaumcraftGolemEntity golem;

    public GolemHurtByTargetGoal(ThaumcraftGolemEntity golem) {
        // The empty class array excludes no attacker types.
        super(golem, new Class<?>[0]);
        this.golem = golem;
    }

    @Override
    public boolean canUse() {
        var attacker = golem.getLastHurtByMob();
        return attacker != null && golem.isValidTarget(attacker) && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        var target = golem.getTarget();
        return target != null && golem.isValidTarget(target) && super.canContinueToUse();
    }
}
