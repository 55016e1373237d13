/*
 * Lays out the player's known aspects in display pages of four. The known set is the discovered
 * tags plus every primal aspect; each tag is resolved through Aspect.get, unresolved tags are
 * dropped, and the rest are sorted by tag. Each entry pairs its aspect with the pool amount and
 * its component list. For example nine known aspects give pages of 4, 4 and 1, and a null tag list
 * still yields pages holding the primals.
 */
package thaumcraft.common.research;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import thaumcraft.api.aspects.Aspect;

public final class ResearchAspectPageLayout {
    public static final int ASPECTS_PER_PAGE = 4;

    private ResearchAspectPageLayout() {}

    public static List<Page> pages(Collection<String> discoveredTags, Map<String, Integer> aspectPool) {
        Set<String> known = new LinkedHashSet<>();
        if (discoveredTags != null) {
            known.addAll(discoveredTags);
        }
        // Primals are always included; the set drops the duplicate when a primal was already
        // discovered.
        Aspect.primals().forEach(aspect -> known.add(aspect.tag()));
        List<Entry> entries = known.stream()
                .map(Aspect::get)
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(Aspect::tag))
                .map(aspect -> new Entry(
                        aspect,
                        Math.max(0, aspectPool == null ? 0 : aspectPool.getOrDefault(aspect.tag(), 0)),
                        List.copyOf(aspect.components())))
                .toList();

        ArrayList<Page> pages = new ArrayList<>();
        for (int start = 0; start < entries.size(); start += ASPECTS_PER_PAGE) {
            pages.add(new Page(List.copyOf(entries.subList(start, Math.min(entries.size(), start + ASPECTS_PER_PAGE)))));
        }
        return List.copyOf(pages);
    }

    public record Page(List<Entry> entries) {}

    public record Entry(Aspect aspect, int amount, List<Aspect> components) {
        /**
         * True exactly when the aspect has no components, which is how primals are told apart on
         * the page.
         */
        public boolean primal() {
            return components.isEmpty();
        }
    }
}
