/*
 * Stateless decision rules for research entries, driven by meta flag strings and completion
 * predicates supplied by the caller. parentsComplete produces the parentsComplete argument taken
 * by isVisible and canUnlock. visibleTextPage filters page text behind a completion requirement.
 */
package thaumcraft.common.research;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public final class ResearchNavigationRules {
    private ResearchNavigationRules() {}

    public static boolean parentsComplete(Collection<String> parents, Collection<String> parentsHidden,
                                          Predicate<String> completed) {
        // A null list counts as empty, so an entry with no parents of either kind passes.
        for (String parent : safe(parents)) {
            if (!completed.test(parent)) {
                return false;
            }
        }
        for (String parent : safe(parentsHidden)) {
            if (!completed.test(parent)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isVisible(Collection<String> meta, boolean complete, boolean hasClue,
                                    boolean parentsComplete) {
        // Order sets precedence: virtual hides even completed entries, completion then wins,
        // concealed depends only on parents even when a clue exists, and hidden or lost need a
        // clue. For example meta [concealed, hidden], incomplete, with a clue but unfinished
        // parents, is not visible.
        if (hasFlag(meta, "virtual")) {
            return false;
        }
        if (complete) {
            return true;
        }
        if (hasFlag(meta, "concealed")) {
            return parentsComplete;
        }
        if (hasFlag(meta, "hidden") || hasFlag(meta, "lost")) {
            return hasClue;
        }
        return true;
    }

    public static boolean canUnlock(Collection<String> meta, boolean complete, boolean unlocksFromResearch,
                                    boolean parentsComplete, boolean hasClue) {
        // autoUnlock entries never unlock through this path. Since && binds tighter than ||, the
        // last clause requires a clue only for hidden or lost entries.
        return !complete
                && !hasFlag(meta, "virtual")
                && !hasFlag(meta, "autoUnlock")
                && unlocksFromResearch
                && parentsComplete
                && (!hasFlag(meta, "hidden") && !hasFlag(meta, "lost") || hasClue);
    }

    /**
     * Pages written as "@research:text" are shown only once the named research is complete.
     */
    public static String visibleTextPage(String page, Predicate<String> completed) {
        if (page == null || page.isBlank()) {
            return null;
        }
        if (!page.startsWith("@")) {
            return page;
        }
        // Searching from index 1 with the checks below rejects a missing colon (-1), an empty name
        // as in "@:x" (1), and empty text after a trailing colon. For "@gate:Hi" the separator is
        // 5, the requirement is "gate", and "Hi" is returned once gate is complete.
        int separator = page.indexOf(':', 1);
        if (separator <= 1 || separator == page.length() - 1) {
            return null;
        }
        String requirement = page.substring(1, separator);
        return completed.test(requirement) ? page.substring(separator + 1) : null;
    }

    private static boolean hasFlag(Collection<String> meta, String flag) {
        return meta != null && meta.contains(flag);
    }

    private static Collection<String> safe(Collection<String> values) {
        return values == null ? List.of() : values;
    }
}
