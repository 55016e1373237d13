/*
 * Serves the page lists for research entries and fits each page to concrete recipe candidates. The
 * bundled JSON is loaded lazily once and checked against TCResearchIndex's keys and against
 * minimum sizes. Pages registered through the API replace the JSON list for the same key. pages
 * filters each list by ResearchPageAvailabilityRegistry by position, and resolve hands out
 * candidate lists per page type in page order, reporting pages it cannot fill and leftover
 * candidates.
 */
package thaumcraft.common.research;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import thaumcraft.api.research.ResearchPage;
import thaumcraft.api.research.ResearchPageAvailabilityRegistry;

/** Canonical TC4 page definitions, enabled separately for every page. */
public final class ResearchPageIndex {
    private static final String RESOURCE = "/assets/thaumcraft/thaumonomicon/research_pages.json";
    private static final Gson GSON = new Gson();
    /**
     * Null until load succeeds, and reset to null when validation fails, so a later call loads
     * again rather than keeping the rejected data.
     */
    private static Map<String, List<Page>> entries;
    private static final Map<String, List<Page>> API_ENTRIES = new LinkedHashMap<>();

    private ResearchPageIndex() {}

    /**
     * An API registration replaces the whole JSON list for its key. The availability index is a
     * position in whichever list was chosen.
     */
    public static List<Page> pages(String researchKey) {
        load();
        List<Page> source = API_ENTRIES.getOrDefault(researchKey,
                entries.getOrDefault(researchKey, List.of()));
        return IntStream.range(0, source.size())
                .filter(index -> ResearchPageAvailabilityRegistry
                        .isEnabled(researchKey, index))
                .mapToObj(source::get)
                .toList();
    }

    /**
     * Includes keys from both sources, each filtered by availability; an API key that also exists
     * in JSON appears once, with its API pages.
     */
    public static Map<String, List<Page>> entries() {
        load();
        LinkedHashMap<String, List<Page>> combined = new LinkedHashMap<>();
        entries.keySet().forEach(key -> combined.put(key, pages(key)));
        API_ENTRIES.keySet().forEach(key -> combined.put(key, pages(key)));
        return Map.copyOf(combined);
    }

    /**
     * Counts only enabled pages, because it goes through entries().
     */
    public static int pageCount() {
        load();
        return entries().values().stream().mapToInt(List::size).sum();
    }

    public static long pageCount(PageType type) {
        load();
        return entries().values().stream().flatMap(Collection::stream)
                .filter(page -> page.type() == type).count();
    }

    /**
     * A later call for the same key replaces the earlier pages. Several API types collapse into
     * NORMAL, and a recipe that is an array or a List becomes an array page whose candidateCount
     * is its length; any other recipe gives 0.
     */
    public static synchronized void registerApiPages(String key, ResearchPage[] pages) {
        ArrayList<Page> converted = new ArrayList<>(pages.length);
        for (int index = 0; index < pages.length; index++) {
            ResearchPage page = pages[index];
            PageType type = switch (page.type) {
                case TEXT -> PageType.TEXT;
                case TEXT_CONCEALED -> PageType.TEXT_CONCEALED;
                case NORMAL_CRAFTING, COMPOUND_CRAFTING, IMAGE, ASPECTS -> PageType.NORMAL;
                case ARCANE_CRAFTING -> PageType.ARCANE;
                case CRUCIBLE_CRAFTING -> PageType.CRUCIBLE;
                case INFUSION_CRAFTING -> PageType.INFUSION;
                case INFUSION_ENCHANTMENT -> PageType.INFUSION_ENCHANTMENT;
                case SMELTING -> PageType.SMELTING;
            };
            boolean array = page.recipe != null && (page.recipe.getClass().isArray()
                    || page.recipe instanceof List);
            int candidateCount = page.recipe == null ? 0 : page.recipe.getClass().isArray()
                    ? Array.getLength(page.recipe)
                    : page.recipe instanceof List<?> list ? list.size() : 0;
            converted.add(new Page(type, page.text, page.research,
                    "api:" + key + ":" + index, array, candidateCount));
        }
        API_ENTRIES.put(key, List.copyOf(converted));
    }

    /**
     * Pages that use candidates are grouped by type, and each group consumes its candidate list
     * from a moving cursor. A page takes its explicit count if it has one; an array page or a lone
     * page of its type takes everything left except one per later page; any other page takes 1.
     * With 5 candidates and pages [array, plain, plain], the array takes 5-0-2=3 and each plain
     * page takes 1.
     */
    public static Resolution resolve(String researchKey,
                                     Predicate<String> completedResearch,
                                     Map<PageType, ? extends List<?>> candidates) {
        List<Page> definitions = pages(researchKey);
        EnumMap<PageType, List<Page>> byType = new EnumMap<>(PageType.class);
        for (Page page : definitions) {
            if (page.type().usesCandidate()) {
                byType.computeIfAbsent(page.type(), ignored -> new ArrayList<>()).add(page);
            }
        }
        // Identity keys keep two pages with equal fields apart; a record's equals would merge
        // them.
        Map<Page, List<?>> allocations = new IdentityHashMap<>();
        ArrayList<String> issues = new ArrayList<>();
        for (Map.Entry<PageType, List<Page>> typed : byType.entrySet()) {
            List<?> available = candidates.containsKey(typed.getKey())
                    ? candidates.get(typed.getKey()) : List.of();
            int cursor = 0;
            List<Page> typedPages = typed.getValue();
            boolean hasExplicitCandidateCount = typedPages.stream()
                    .anyMatch(page -> page.candidateCount() > 0);
            for (int index = 0; index < typedPages.size(); index++) {
                Page page = typedPages.get(index);
                int laterMinimum = typedPages.size() - index - 1;
                int take = page.candidateCount() > 0 ? page.candidateCount()
                        : (page.array() || typedPages.size() == 1)
                        ? available.size() - cursor - laterMinimum : 1;
                // A page that cannot be filled gets an empty allocation and an issue, and the
                // cursor does not move.
                if (take < 1 || cursor + take > available.size()) {
                    issues.add(researchKey + " page " + definitions.indexOf(page) + " "
                            + page.type() + " source=" + page.source() + " has no modern candidate");
                    allocations.put(page, List.of());
                } else {
                    allocations.put(page, List.copyOf(available.subList(cursor, cursor + take)));
                    cursor += take;
                }
            }
            // Leftover candidates count as an issue only when no page in the group set an explicit
            // count.
            if (cursor < available.size() && !hasExplicitCandidateCount) {
                issues.add(researchKey + " " + typed.getKey() + " has "
                        + (available.size() - cursor) + " unassigned modern candidate(s)");
            }
        }
        ArrayList<ResolvedPage> resolved = new ArrayList<>();
        for (int ordinal = 0; ordinal < definitions.size(); ordinal++) {
            Page page = definitions.get(ordinal);
            // Concealed text appears only when it names a required research and that research is
            // completed.
            if (page.type() == PageType.TEXT_CONCEALED
                    && (page.requiredResearch().isBlank()
                    || !completedResearch.test(page.requiredResearch()))) {
                continue;
            }
            List<?> values = page.type().usesCandidate()
                    ? allocations.getOrDefault(page, List.of()) : List.of();
            // Candidate pages without an allocation are dropped, but ordinal keeps the page's
            // original position, so ordinals can have gaps.
            if (page.type().usesCandidate() && values.isEmpty()) continue;
            resolved.add(new ResolvedPage(ordinal, page, values));
        }
        return new Resolution(List.copyOf(resolved), List.copyOf(issues));
    }

    /**
     * Synchronized lazy load. Any read or parse failure becomes an IllegalStateException, and the
     * key and size checks run after entries is set.
     */
    private static synchronized void load() {
        if (entries != null) return;
        try (InputStream stream = ResearchPageIndex.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IllegalStateException("Missing " + RESOURCE);
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                Type type = new TypeToken<LinkedHashMap<String, List<Page>>>() {}.getType();
                Map<String, List<Page>> loaded = GSON.fromJson(root.getAsJsonObject("entries"), type);
                LinkedHashMap<String, List<Page>> immutable = new LinkedHashMap<>();
                loaded.forEach((key, value) -> immutable.put(key, List.copyOf(value)));
                entries = Map.copyOf(immutable);
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Unable to load the canonical TC4 research pages", ex);
        }
        Set<String> canonicalResearch = TCResearchIndex.canonicalEntryKeys();
        if (!entries.keySet().equals(canonicalResearch)) {
            entries = null;
            throw new IllegalStateException("Research page index keys do not match the research index");
        }
        // Below these minimum key and page counts the loaded data is rejected.
        if (entries.size() < 201 || pageCountUnchecked() < 591) {
            entries = null;
            throw new IllegalStateException("Research page index is missing canonical TC4 content");
        }
    }

    /**
     * Sums the raw JSON lists directly, ignoring API pages and availability, so load can use it
     * before the index is accepted.
     */
    private static int pageCountUnchecked() {
        return entries.values().stream().mapToInt(List::size).sum();
    }

    public enum PageType {
        TEXT, TEXT_CONCEALED, NORMAL, ARCANE, CRUCIBLE, INFUSION,
        INFUSION_ENCHANTMENT, CONSTRUCT, SMELTING;

        /**
         * Only the two text types render without a candidate.
         */
        public boolean usesCandidate() {
            return this != TEXT && this != TEXT_CONCEALED;
        }
    }

    public record Page(PageType type, String text, String requiredResearch, String source,
                       boolean array, int candidateCount) {
        /**
         * Nulls become empty strings, so later isBlank checks never meet null.
         */
        public Page {
            text = text == null ? "" : text;
            requiredResearch = requiredResearch == null ? "" : requiredResearch;
            source = source == null ? "" : source;
        }
    }

    public record ResolvedPage(int ordinal, Page definition, List<?> candidates) {}

    public record Resolution(List<ResolvedPage> pages, List<String> issues) {
        public boolean valid() { return issues.isEmpty(); }
    }
}
