/*
 * Rules are checked in registration order, and the first rule that rejects a page ends the check.
 * With no rules, every page is enabled.
 */
package thaumcraft.api.research;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Page-index rules for research entries; a page is enabled only if every
 * registered rule accepts it.
 */
public final class ResearchPageAvailabilityRegistry {

    /**
     * Copy-on-write lets register run while isEnabled iterates a snapshot, with no locking.
     */
    private static final List<Rule> RULES = new CopyOnWriteArrayList<>();

    private ResearchPageAvailabilityRegistry() {
    }

    public static void register(Rule rule) {
        if (rule != null) {
            RULES.add(rule);
        }
    }

    public static boolean isEnabled(String researchKey, int originalPageIndex) {
        for (Rule rule : RULES) {
            if (!rule.isEnabled(researchKey, originalPageIndex)) {
                return false;
            }
        }
        return true;
    }

    @FunctionalInterface
    public interface Rule {
        boolean isEnabled(String researchKey, int originalPageIndex);
    }
}
