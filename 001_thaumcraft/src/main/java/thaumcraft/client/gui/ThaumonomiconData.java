/*
 * Keeps a client-side copy of the research index's categories and entries, rebuilt lazily whenever
 * the index revision changes. Every public query first calls load. Entry queries then keep only
 * entries the research manager reports as enabled, while categories are returned unfiltered.
 * Entries of one category come sorted by row, then column, then key, and firstEntry takes the head
 * of that order.
 */
package thaumcraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.research.TCResearchManager;

public final class ThaumonomiconData {
    private static final List<Category> CATEGORIES = new ArrayList<>();
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Starts at -1 so the first load rebuilds unless the index revision is also -1.
     */
    private static long synchronizedRevision = -1;

    private ThaumonomiconData() {
    }

    public static List<Category> categories() {
        load();
        // Returns the shared list itself, which a later rebuild clears and refills in place.
        return CATEGORIES;
    }

    public static List<Entry> entries(String category) {
        load();
        // Example: entries at row 1 col 3 and row 1 col 0 come out col 0 first; equal positions
        // fall back to key order.
        return ENTRIES.stream()
                .filter(entry -> entry.category().equals(category))
                .filter(entry -> TCResearchManager.isResearchEnabled(entry.key()))
                .sorted(Comparator.comparingInt(Entry::row).thenComparingInt(Entry::col).thenComparing(Entry::key))
                .toList();
    }

    public static List<Entry> entries() {
        load();
        return ENTRIES.stream()
                .filter(entry -> TCResearchManager.isResearchEnabled(entry.key()))
                .toList();
    }

    public static Optional<Entry> entry(String key) {
        load();
        // Key match comes before the enabled check, so with duplicate keys this yields the first
        // enabled match in index order.
        return ENTRIES.stream()
                .filter(entry -> entry.key().equals(key))
                .filter(entry -> TCResearchManager.isResearchEnabled(entry.key()))
                .findFirst();
    }

    public static Optional<Entry> firstEntry(String category) {
        List<Entry> entries = entries(category);
        return entries.isEmpty() ? Optional.empty() : Optional.of(entries.getFirst());
    }

    // Rebuilds the cached lists only when the research index revision has changed.
    private static synchronized void load() {
        List<TCResearchIndex.Category> indexedCategories = TCResearchIndex.categories();
        List<TCResearchIndex.Entry> indexedEntries = TCResearchIndex.entries();
        long indexedRevision = TCResearchIndex.revision();
        // The method is synchronized, so concurrent callers see at most one rebuild per revision
        // change.
        if (synchronizedRevision == indexedRevision) {
            return;
        }
        CATEGORIES.clear();
        ENTRIES.clear();
        indexedCategories.forEach(category -> CATEGORIES.add(new Category(
                category.key(), category.icon(), category.background())));
        // Aspects are copied into local records, and null aspect or scan lists from the index
        // arrive as empty lists through its safe accessors.
        indexedEntries.forEach(entry -> ENTRIES.add(new Entry(
                entry.key(), entry.category(), entry.col(), entry.row(), entry.complexity(), entry.warp(),
                entry.safeParents(), entry.safeParentsHidden(), entry.safeSiblings(), entry.flags(),
                entry.pages(), entry.icon(), entry.item(),
                entry.safeAspects().stream().map(aspect -> new ResearchAspect(aspect.tag(), aspect.amount())).toList(),
                entry.safeScanRequirements())));
        // Set only after both lists are filled, so an exception mid-rebuild leaves the old
        // revision and the next call retries.
        synchronizedRevision = indexedRevision;
    }

    public record Category(String key, String icon, String background) {
        public String titleKey() {
            return "tc.research_category." + key;
        }
    }

    public record Entry(String key, String category, int col, int row, int complexity, int warp,
                        List<String> parents, List<String> parentsHidden, List<String> siblings,
                        List<String> flags, List<String> pages, String icon, String item,
                        List<ResearchAspect> aspects, List<String> scanRequirements) {
        public String titleKey() {
            return "tc.research_name." + key;
        }

        public boolean hidden() {
            // Any one of the three flags hides the entry; null flags means visible.
            return flags != null && (flags.contains("hidden") || flags.contains("concealed") || flags.contains("lost"));
        }

        public List<ResearchAspect> safeAspects() {
            // Null-safe view for callers, since records built elsewhere may pass null.
            return aspects == null ? List.of() : aspects;
        }

        public List<String> safeScanRequirements() {
            return scanRequirements == null ? List.of() : scanRequirements;
        }
    }

    public record ResearchAspect(String tag, int amount) {
    }
}
