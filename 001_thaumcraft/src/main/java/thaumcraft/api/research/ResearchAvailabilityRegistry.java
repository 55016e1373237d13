package thaumcraft.api.research;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Availability filters for research entries; an entry is enabled only if every
 * registered rule accepts it.
 */
public final class ResearchAvailabilityRegistry {

    /**
     * Copy-on-write so rules may be registered while checks iterate.
     */
    private static final List<Predicate<String>> RULES = new CopyOnWriteArrayList<>();

    private ResearchAvailabilityRegistry() {
    }

    /**
     * Null rules are dropped silently.
     */
    public static void register(Predicate<String> rule) {
        if (rule != null) {
            RULES.add(rule);
        }
    }

    /**
     * With no rules registered every key is enabled; stops at the first rejection.
     */
    public static boolean isEnabled(String researchKey) {
        for (Predicate<String> rule : RULES) {
            if (!rule.test(researchKey)) {
                return false;
            }
        }
        return true;
    }
}
