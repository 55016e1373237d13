/*
 * Holds one shared, lazily loaded research tree. The first call to any accessor reads categories
 * and entries from a bundled JSON resource, indexes entries by key and records those keys as
 * canonical. API registration can add categories and add or replace non-canonical entries, keeps a
 * two-way map between derived research and its sources, and increments a revision counter on each
 * change so callers can spot updates. Readers get copies or freshly built lists, not the internal
 * collections.
 */
package thaumcraft.common.research;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;

/** Authoritative index of the TC4 research tree, loaded from the bundled research index. */
public final class TCResearchIndex {
    private static final Gson GSON = new Gson();
    private static final List<Category> CATEGORIES = new ArrayList<>();
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static final Map<String, Entry> ENTRIES_BY_KEY = new HashMap<>();
    /**
     * Maps a source research key to the keys derived from it, in the order they were registered.
     */
    private static final Map<String, List<String>> DERIVED_BY_SOURCE = new HashMap<>();
    /**
     * Reverse of DERIVED_BY_SOURCE: a derived key to its de-duplicated source keys.
     */
    private static final Map<String, List<String>> SOURCES_BY_DERIVED = new HashMap<>();
    /**
     * Keys read from the JSON resource; API research using any of these keys is ignored.
     */
    private static final Set<String> CANONICAL_ENTRY_KEYS = new LinkedHashSet<>();
    /**
     * Set before the resource is read, so a load that throws is not attempted again on later
     * calls.
     */
    private static boolean loaded;
    /**
     * Raised once by a completed load and once per category or research registration that changes
     * something.
     */
    private static long revision;

    private TCResearchIndex() {
    }

    public static List<Category> categories() {
        load();
        return List.copyOf(CATEGORIES);
    }

    public static List<Entry> entries() {
        load();
        return List.copyOf(ENTRIES);
    }

    /**
     * Entries of one category ordered by row, then column, then key; an unknown category yields an
     * empty list.
     */
    public static List<Entry> entries(String category) {
        load();
        return ENTRIES.stream()
                .filter(entry -> entry.category().equals(category))
                .sorted(Comparator.comparingInt(Entry::row)
                        .thenComparingInt(Entry::col)
                        .thenComparing(Entry::key))
                .toList();
    }

    /**
     * An unknown key gives an empty Optional rather than null.
     */
    public static Optional<Entry> entry(String key) {
        load();
        return Optional.ofNullable(ENTRIES_BY_KEY.get(key));
    }

    static Set<String> canonicalEntryKeys() {
        load();
        return Set.copyOf(CANONICAL_ENTRY_KEYS);
    }

    public static synchronized long revision() {
        load();
        return revision;
    }

    /**
     * Returns the keys of research entries derived from the supplied source
     * research, either through their derivedFrom list or a PSEUDO_ key prefix.
     */
    public static synchronized List<String> derivedBySource(String sourceKey) {
        load();
        // A null or blank key returns an empty list without consulting the map.
        if (sourceKey == null || sourceKey.isBlank()) return List.of();
        return List.copyOf(DERIVED_BY_SOURCE.getOrDefault(sourceKey, List.of()));
    }

    public static synchronized List<String> sourcesOf(String derivedKey) {
        load();
        if (derivedKey == null || derivedKey.isBlank()) return List.of();
        return List.copyOf(SOURCES_BY_DERIVED.getOrDefault(derivedKey, List.of()));
    }

    public static synchronized Set<String> derivedSourceKeys() {
        load();
        return Set.copyOf(DERIVED_BY_SOURCE.keySet());
    }

    /** Adds an API category unless a category with the same key already exists. */
    public static synchronized void registerApiCategory(String key, ResourceLocation icon, ResourceLocation background) {
        load();
        // Matching is by exact key; a duplicate leaves both the list and the revision unchanged.
        // Both locations are converted with toString, so neither may be null.
        if (CATEGORIES.stream().noneMatch(category -> category.key().equals(key))) {
            CATEGORIES.add(new Category(key, icon.toString(), background.toString()));
            ++revision;
        }
    }

    public static synchronized void registerApiResearch(ResearchItem item) {
        load();
        // Null or blank keys and keys from the bundled index are skipped silently, so API items
        // can never override canonical entries and the revision stays the same.
        if (item == null || item.key == null || item.key.isBlank() || CANONICAL_ENTRY_KEYS.contains(item.key)) return;
        Entry entry = apiEntry(item);
        Entry previous = ENTRIES_BY_KEY.get(item.key);
        if (previous == null) ENTRIES.add(entry);
        else {
            // Replacing in place keeps the entry's position in ENTRIES; if the old entry is not
            // found there, the new one is appended instead.
            int index = ENTRIES.indexOf(previous);
            if (index >= 0) ENTRIES.set(index, entry);
            else ENTRIES.add(entry);
        }
        ENTRIES_BY_KEY.put(entry.key(), entry);
        ResearchPage[] pages = item.getPages();
        if (pages != null) ResearchPageIndex.registerApiPages(item.key, pages);
        // Relations are rebuilt after the entry is stored, so re-registering a key replaces its
        // old links.
        registerDerivedRelations(item);
        ++revision;
    }

    private static void registerDerivedRelations(ResearchItem item) {
        // Old links are undone first; a source left with no derived keys is removed, so
        // derivedSourceKeys only reports sources that still have at least one derived entry.
        List<String> oldSources = SOURCES_BY_DERIVED.remove(item.key);
        if (oldSources != null) for (String source : oldSources) {
            List<String> derived = DERIVED_BY_SOURCE.get(source);
            if (derived == null) continue;
            derived.removeIf(item.key::equals);
            if (derived.isEmpty()) DERIVED_BY_SOURCE.remove(source);
        }

        LinkedHashSet<String> sources = new LinkedHashSet<>();
        if (item.derivedFrom != null) for (String source : item.derivedFrom) {
            // Blank entries and the item's own key are dropped; the rest are stripped, and the
            // LinkedHashSet removes duplicates while keeping first-seen order.
            if (source != null && !source.isBlank() && !source.equals(item.key)) sources.add(source.strip());
        }
        // The prefix implies a source: key "PSEUDO_ALCHEMY" adds "ALCHEMY", while a bare "PSEUDO_"
        // adds nothing.
        if (item.key.startsWith("PSEUDO_") && item.key.length() > "PSEUDO_".length()) {
            sources.add(item.key.substring("PSEUDO_".length()));
        }
        // An item with no sources leaves no entry in either map.
        if (sources.isEmpty()) return;
        List<String> sourceList = List.copyOf(sources);
        SOURCES_BY_DERIVED.put(item.key, sourceList);
        for (String source : sourceList) {
            List<String> derived = DERIVED_BY_SOURCE.computeIfAbsent(source, ignored -> new ArrayList<>());
            // The contains check stops a repeated source from listing the same derived key twice.
            if (!derived.contains(item.key)) derived.add(item.key);
        }
    }

    /**
     * Converts an API item to an Entry: aspects become tag and amount pairs, item triggers become
     * registry ids targeting "item", icons become strings or "", page texts keep null as "", and
     * arrays are copied into immutable lists. Warp is always 0 and scan requirements are empty.
     */
    private static Entry apiEntry(ResearchItem item) {
        ArrayList<ResearchAspect> aspects = new ArrayList<>();
        if (item.tags != null) for (Aspect aspect : item.tags.aspects()) {
            aspects.add(new ResearchAspect(aspect.tag(), item.tags.amount(aspect)));
        }
        ArrayList<ItemTrigger> itemTriggers = new ArrayList<>();
        ItemStack[] triggers = item.getItemTriggers();
        if (triggers != null) for (ItemStack trigger : triggers) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(trigger.getItem());
            itemTriggers.add(new ItemTrigger(id.toString(), "item"));
        }
        String icon = item.icon_resource == null ? "" : item.icon_resource.toString();
        String iconItem = item.icon_item == null || item.icon_item.isEmpty()
                ? "" : BuiltInRegistries.ITEM.getKey(item.icon_item.getItem()).toString();
        ResearchPage[] pages = item.getPages();
        List<String> textPages = pages == null ? List.of() : Arrays.stream(pages)
                .map(page -> page.text == null ? "" : page.text)
                .toList();
        return new Entry(item.key, item.category, item.displayColumn, item.displayRow,
                item.getComplexity(), 0, item.parents == null ? List.of() : List.of(item.parents.clone()),
                item.parentsHidden == null ? List.of() : List.of(item.parentsHidden.clone()),
                item.siblings == null ? List.of() : List.of(item.siblings.clone()),
                item.flags(), textPages, icon, iconItem, List.copyOf(aspects), List.copyOf(itemTriggers),
                item.getEntityTriggers() == null ? List.of() : List.of(item.getEntityTriggers()),
                item.getAspectTriggers() == null ? List.of() : Arrays.stream(item.getAspectTriggers())
                        .map(Aspect::tag).toList(), List.of());
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        try (InputStream stream = TCResearchIndex.class.getResourceAsStream(
                "/assets/thaumcraft/thaumonomicon/research_index.json")) {
            // A missing resource is reported here, then wrapped by the catch below like any parse
            // failure.
            if (stream == null) throw new IllegalStateException("Missing thaumonomicon research index");
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                Type categoriesType = new TypeToken<List<Category>>() {}.getType();
                Type entriesType = new TypeToken<List<Entry>>() {}.getType();
                // The JSON root is expected to hold "categories" and "entries" arrays, appended
                // after anything already in the lists.
                CATEGORIES.addAll(GSON.fromJson(root.getAsJsonArray("categories"), categoriesType));
                ENTRIES.addAll(GSON.fromJson(root.getAsJsonArray("entries"), entriesType));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Unable to load the authoritative TC4 research index", ex);
        }
        // If the JSON repeats a key, both entries stay in ENTRIES, but the map keeps the later
        // one.
        ENTRIES_BY_KEY.clear();
        CANONICAL_ENTRY_KEYS.clear();
        for (Entry entry : ENTRIES) {
            ENTRIES_BY_KEY.put(entry.key(), entry);
            CANONICAL_ENTRY_KEYS.add(entry.key());
        }
        ++revision;
    }

    public record Category(String key, String icon, String background) {
    }

    public record Entry(String key, String category, int col, int row, int complexity, int warp,
            List<String> parents, List<String> parentsHidden, List<String> siblings, List<String> flags,
            List<String> pages, String icon, String item, List<ResearchAspect> aspects,
            List<ItemTrigger> itemTriggers, List<String> entityTriggers, List<String> aspectTriggers,
            List<String> scanRequirements) {
        /**
         * A null flag list counts as having no flags.
         */
        public boolean flag(String flag) { return flags != null && flags.contains(flag); }
        /**
         * "concealed" hides an entry without making it need a clue, because requiresClue checks
         * only "hidden" and "lost".
         */
        public boolean hidden() { return flag("hidden") || flag("concealed") || flag("lost"); }
        public boolean requiresClue() { return flag("hidden") || flag("lost"); }
        public boolean virtual() { return flag("virtual"); }
        public boolean autoUnlock() { return flag("autoUnlock"); }
        /**
         * The safe accessors return an empty list in place of a null component, so callers can
         * iterate without null checks.
         */
        public List<String> safeParents() { return parents == null ? List.of() : parents; }
        public List<String> safeParentsHidden() { return parentsHidden == null ? List.of() : parentsHidden; }
        public List<String> safeSiblings() { return siblings == null ? List.of() : siblings; }
        public List<ResearchAspect> safeAspects() { return aspects == null ? List.of() : aspects; }
        public List<ItemTrigger> safeItemTriggers() { return itemTriggers == null ? List.of() : itemTriggers; }
        public List<String> safeEntityTriggers() { return entityTriggers == null ? List.of() : entityTriggers; }
        public List<String> safeAspectTriggers() { return aspectTriggers == null ? List.of() : aspectTriggers; }
        public List<String> safeScanRequirements() { return scanRequirements == null ? List.of() : scanRequirements; }
    }

    public record ResearchAspect(String tag, int amount) {
    }

    public record ItemTrigger(String id, String target) {
        /**
         * Only the exact string "block" counts; API-registered triggers always use "item".
         */
        public boolean blockTarget() { return "block".equals(target); }
    }
}
