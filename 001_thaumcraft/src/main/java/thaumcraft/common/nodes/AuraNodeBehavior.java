package thaumcraft.common.nodes;

import java.util.function.IntUnaryOperator;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;

/**
 * Stateless aura-node rules: regeneration and discharge intervals, the
 * arithmetic of moving vis between nodes, and the erosion of depleted
 * aspects. The owning block entity keeps the ticking and world access.
 *
 * <p>Lock strengths use the node-lock encoding: 0 none, 1 unstable,
 * 2 volatile.</p>
 */
public final class AuraNodeBehavior {

    /** One vis unit in centivis. */
    public static final int VIS_UNIT = 100;

    /**
     * Regeneration interval for a node with no modifier, before any lock multiplier.
     */
    public static final int DEFAULT_REGENERATION = 600;

    /**
     * Shorter regeneration interval used for BRIGHT nodes.
     */
    public static final int BRIGHT_REGENERATION = 400;

    /**
     * Longer regeneration interval used for PALE nodes.
     */
    public static final int PALE_REGENERATION = 900;

    private AuraNodeBehavior() {
    }

    /**
     * Returns 0 for FADING, and the lock multipliers keep it 0. A null modifier takes the default
     * of 600. Example: PALE with an unstable lock gives 900 * 2 = 1800, and BRIGHT with a volatile
     * lock gives 400 * 20 = 8000. Lock strengths other than 1 or 2 leave the interval unchanged.
     */
    public static int regenerationInterval(NodeModifier modifier, int lockStrength) {
        int interval = modifier == NodeModifier.BRIGHT ? BRIGHT_REGENERATION
                : modifier == NodeModifier.PALE ? PALE_REGENERATION
                        : modifier == NodeModifier.FADING ? 0 : DEFAULT_REGENERATION;

        // Locked nodes regenerate more slowly.
        if (lockStrength == 1) {
            interval *= 2;
        } else if (lockStrength == 2) {
            interval *= 20;
        }
        return interval;
    }

    public static int dischargeInterval(NodeType type, NodeModifier modifier) {
        boolean overseen = type == NodeType.HUNGRY || modifier == NodeModifier.BRIGHT;
        // A null modifier is checked first, so a HUNGRY node without a modifier gets 2, not 1.
        // Only HUNGRY or BRIGHT nodes get 1, and PALE gets 3.
        return modifier == null ? 2 : overseen ? 1 : modifier == NodeModifier.PALE ? 3 : 2;
    }

    /**
     * Exclusive upper bound of the roll that decides whether the predator's
     * base grows. Shiny predators divide their base vis by 1.5, making growth
     * more likely.
     */
    public static int baseGrowthBound(int predatorBaseCentivis, boolean shiny) {
        // A negative base is treated as 0, so the bound is never below 1. Example: 450 centivis
        // gives 4 vis, which shiny scales to (int)(4 / 1.5) = 2, giving a bound of 3.
        int baseVis = Math.max(0, predatorBaseCentivis) / VIS_UNIT;
        int scaled = (int) (baseVis / (shiny ? 1.5D : 1.0D));
        return 1 + Math.max(0, scaled);
    }

    /**
     * Moves vis of one aspect from the target to the predator. If the predator
     * is below its base, the target refills it by up to one vis unit;
     * otherwise the target loses one vis unit and the predator may grow its
     * base by one unit, which may also clear a PALE modifier and, one time in
     * three, weaken the target's base by one unit.
     */
    public static DischargeResult consumeOneAspect(AspectList predatorVis, AspectList predatorBase,
            NodeType predatorType, NodeModifier predatorModifier,
            AspectList targetVis, AspectList targetBase, Aspect aspect, IntUnaryOperator nextInt) {
        if (aspect == null || nextInt == null) {
            return DischargeResult.notTransferred(predatorModifier);
        }

        int predatorCurrent = predatorVis.amount(aspect);
        int predatorMaximum = predatorBase.amount(aspect);
        // A predator below its base is refilled to its base and gets no chance of base growth.
        if (predatorCurrent < predatorMaximum) {
            int moved = Math.min(VIS_UNIT, predatorMaximum - predatorCurrent);
            // The transfer is all or nothing. If the target holds less than the needed amount,
            // nothing moves. Example: predator at 250 of 300 needs 50, so the target must hold at
            // least 50.
            if (moved <= 0 || targetVis.amount(aspect) < moved) {
                return DischargeResult.notTransferred(predatorModifier);
            }
            targetVis.set(aspect, targetVis.amount(aspect) - moved);
            predatorVis.set(aspect, predatorCurrent + moved);
            return new DischargeResult(true, moved, false, false, predatorModifier);
        }

        // The target pays a full unit even though the predator's vis does not rise. The unit is
        // absorbed into the growth roll.
        if (targetVis.amount(aspect) < VIS_UNIT) {
            return DischargeResult.notTransferred(predatorModifier);
        }
        targetVis.set(aspect, targetVis.amount(aspect) - VIS_UNIT);

        boolean shiny = predatorType == NodeType.HUNGRY || predatorModifier == NodeModifier.BRIGHT;
        // The roll uses the predator's base from before this call. A larger base lowers the chance
        // of growth, which is 1 in the bound.
        boolean grewBase = nextInt.applyAsInt(baseGrowthBound(predatorMaximum, shiny)) == 0;
        boolean weakenedTarget = false;
        NodeModifier resultingModifier = predatorModifier;
        if (grewBase) {
            predatorBase.add(aspect, VIS_UNIT);
            // The PALE and weaken rolls happen only after growth. The order of the nextInt calls
            // matters for seeded or scripted randomness.
            if (resultingModifier == NodeModifier.PALE && nextInt.applyAsInt(100) == 0) {
                resultingModifier = null;
            }
            if (nextInt.applyAsInt(3) == 0) {
                // The target's base is clamped at 0. The aspect is not removed here.
                targetBase.set(aspect, Math.max(0, targetBase.amount(aspect) - VIS_UNIT));
                weakenedTarget = true;
            }
        }
        return new DischargeResult(true, VIS_UNIT, grewBase, weakenedTarget, resultingModifier);
    }

    /**
     * Every aspect without current vis loses one base unit. The first aspect
     * that is removed (by chance or because its base reached zero) ends the
     * pass and may degrade the node's modifier.
     */
    public static DepletionResult erodeDepletedAspects(AspectList vis, AspectList base,
            NodeModifier modifier, IntUnaryOperator nextInt) {
        if (nextInt == null) {
            return new DepletionResult(false, modifier, false);
        }
        boolean changed = false;
        NodeModifier resultingModifier = modifier;
        // The loop breaks after the first removal, so base.aspects() is never iterated after an
        // element is removed.
        for (Aspect aspect : base.aspects()) {
            if (vis.amount(aspect) > 0) continue;

            int reducedBase = Math.max(0, base.amount(aspect) - VIS_UNIT);
            base.set(aspect, reducedBase);
            changed = true;

            // Each depleted aspect has a 1 in 20 chance of removal. Removal is certain once its
            // base reaches 0.
            boolean removeAspect = nextInt.applyAsInt(20) == 0 || reducedBase <= 0;
            if (removeAspect) {
                vis.remove(aspect);
                base.remove(aspect);
                resultingModifier = degradeAfterAspectLoss(resultingModifier, nextInt);
                break;
            }
        }
        return new DepletionResult(changed, resultingModifier, base.isEmpty());
    }

    public static NodeModifier degradeAfterAspectLoss(NodeModifier modifier, IntUnaryOperator nextInt) {
        // Only one call in 5 degrades the modifier. A null nextInt leaves it unchanged.
        if (nextInt == null || nextInt.applyAsInt(5) != 0) return modifier;

        NodeModifier result = modifier;
        if (result == NodeModifier.BRIGHT) {
            result = null;
        } else if (result == null) {
            result = NodeModifier.PALE;
        }
        // A node that just became PALE, or already was PALE, may fall to FADING on a second 1 in 5
        // roll. BRIGHT only drops to no modifier.
        if (result == NodeModifier.PALE && nextInt.applyAsInt(5) == 0) {
            result = NodeModifier.FADING;
        }
        return result;
    }

    /**
     * @param predatorModifier may become {@code null} when PALE is removed
     */
    public record DischargeResult(boolean transferred, int transferredCentivis,
            boolean predatorBaseGrew, boolean targetBaseWeakened, NodeModifier predatorModifier) {

        private static DischargeResult notTransferred(NodeModifier modifier) {
            return new DischargeResult(false, 0, false, false, modifier);
        }
    }

    /**
     * @param nodeEmpty the base aspect list is now empty
     */
    public record DepletionResult(boolean changed, NodeModifier modifier,
            boolean nodeEmpty) {
    }
}
