/*
 * Builds the order in which a research entry's text pages and recipe pages appear, as a list of
 * Slots giving each page's kind and its index within that kind. arrange first looks for a page
 * sequence in CANONICAL, which is loaded once from a bundled JSON resource. If there is none, the
 * SPECIAL placements put recipe runs after chosen text pages, and every other recipe kind follows
 * the first text page. Both paths take indices from a shared per-kind counter through append, so
 * no recipe page repeats. Pages still unplaced are appended at the end.
 */
package thaumcraft.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ThaumonomiconPagePlan {

    private static final Gson GSON = new Gson();
    private static final String PLAN_RESOURCE = "/assets/thaumcraft/thaumonomicon/research_page_plan.json";

    /**
     * TEXT marks a prose page; the other constants are recipe page kinds, handled in the fixed
     * order that recipeKinds gives.
     */
    public enum Kind {
        TEXT,
        ARCANE,
        CRUCIBLE,
        INFUSION,
        CONSTRUCT,
        NORMAL,
        SMELTING
    }

    /**
     * index counts from zero separately for each kind, so ARCANE 1 is the second arcane page,
     * however many text pages come before it.
     */
    public record Slot(Kind kind, int index) {
    }

    /**
     * afterText picks the gap that a run goes into: 0 is before the first text page and n is right
     * after Slot TEXT n-1. count caps the run, and Integer.MAX_VALUE means every remaining page of
     * that kind.
     */
    private record Placement(Kind kind, int afterText, int count) {
    }

    /**
     * Placements are applied in list order, and each takes pages from the kind's shared counter,
     * so one kind can be split. Example: BASICARTIFACE with three arcane pages puts arcane 0, then
     * all crafting pages, then arcane 1 and 2, all in the gap after the first text page.
     */
    private static final Map<String, List<Placement>> SPECIAL = Map.<String, List<Placement>>ofEntries(
            Map.entry("BASICTHAUMATURGY", placements(place(Kind.NORMAL, 2))),
            Map.entry("BASICARTIFACE", placements(place(Kind.ARCANE, 1, 1), place(Kind.NORMAL, 1), place(Kind.ARCANE, 1))),
            Map.entry("FOCUSFIRE", placements(place(Kind.ARCANE, 2))),
            Map.entry("VISPOWER", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 3))),
            Map.entry("ENCHFABRIC", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 2))),
            Map.entry("INFUSION", placements(place(Kind.ARCANE, 1), place(Kind.CONSTRUCT, 2))),
            Map.entry("CRUCIBLE", placements(place(Kind.CONSTRUCT, 3), place(Kind.CRUCIBLE, 4), place(Kind.SMELTING, 5))),
            Map.entry("MIRROR", placements(place(Kind.INFUSION, 2))),
            Map.entry("ARCANEBORE", placements(place(Kind.INFUSION, 1), place(Kind.ARCANE, 2))),
            Map.entry("INFUSIONENCHANTMENT", placements(place(Kind.INFUSION, 3))),
            Map.entry("ARMORFORTRESS", placements(place(Kind.INFUSION, 2))),
            Map.entry("DISTILESSENTIA", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 2))),
            Map.entry("TUBES", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 2, 1), place(Kind.ARCANE, 3))),
            Map.entry("WARDEDARCANA", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 2, 2), place(Kind.ARCANE, 3, 1), place(Kind.ARCANE, 4))),
            Map.entry("CENTRIFUGE", placements(place(Kind.ARCANE, 1, 1), place(Kind.ARCANE, 3))),
            Map.entry("THAUMATORIUM", placements(place(Kind.CONSTRUCT, 1), place(Kind.ARCANE, 3))),
            Map.entry("GOLEMSTRAW", placements(place(Kind.CRUCIBLE, 2))),
            Map.entry("JARLABEL", placements(place(Kind.NORMAL, 2, 1), place(Kind.NORMAL, 3))),
            Map.entry("GOLEMTALLOW", placements(place(Kind.NORMAL, 1), place(Kind.CRUCIBLE, 1))),
            Map.entry("GOLEMFLESH", placements(place(Kind.NORMAL, 1), place(Kind.CRUCIBLE, 1))),
            Map.entry("GOLEMTHAUMIUM", placements(place(Kind.NORMAL, 1), place(Kind.CRUCIBLE, 1))),
            Map.entry("COREGATHER", placements(place(Kind.ARCANE, 1), place(Kind.CRUCIBLE, 2))),
            Map.entry("COREUSE", placements(place(Kind.INFUSION, 2))),
            Map.entry("RESEARCH", placements(place(Kind.NORMAL, 2, 1), place(Kind.NORMAL, 4))),
            Map.entry("ORE", placements(place(Kind.NORMAL, 2))),
            Map.entry("PLANTS", placements(place(Kind.NORMAL, 1, 1), place(Kind.NORMAL, 2))),
            Map.entry("VOIDMETAL", placements(place(Kind.CRUCIBLE, 1), place(Kind.NORMAL, 2))),
            Map.entry("ADVALCHEMYFURNACE", placements(place(Kind.ARCANE, 1), place(Kind.CONSTRUCT, 2))));

    /**
     * Loaded during class initialisation; it must stay below GSON and PLAN_RESOURCE, because
     * static fields initialise in textual order and loadCanonical reads both.
     */
    private static final Map<String, List<Kind>> CANONICAL = loadCanonical();

    private ThaumonomiconPagePlan() {
    }

    /**
     * Same as the full overload with no crafting-table or smelting pages.
     */
    public static List<Slot> arrange(
            String researchKey,
            int textCount,
            int arcaneCount,
            int crucibleCount,
            int infusionCount,
            int constructCount) {
        return arrange(researchKey, textCount, arcaneCount, crucibleCount,
                infusionCount, constructCount, 0, 0);
    }

    /**
     * Arranges text and recipe pages. {@code normalCount} is the number of
     * ordinary crafting-table pages and {@code smeltingCount} is the number of
     * smelting pages.
     */
    public static List<Slot> arrange(
            String researchKey,
            int textCount,
            int arcaneCount,
            int crucibleCount,
            int infusionCount,
            int constructCount,
            int normalCount,
            int smeltingCount) {
        // Negative counts are clamped to zero, so a bad count yields no pages instead of a
        // backwards range.
        EnumMap<Kind, Integer> totals = new EnumMap<>(Kind.class);
        totals.put(Kind.ARCANE, Math.max(0, arcaneCount));
        totals.put(Kind.CRUCIBLE, Math.max(0, crucibleCount));
        totals.put(Kind.INFUSION, Math.max(0, infusionCount));
        totals.put(Kind.CONSTRUCT, Math.max(0, constructCount));
        totals.put(Kind.NORMAL, Math.max(0, normalCount));
        totals.put(Kind.SMELTING, Math.max(0, smeltingCount));
        // next holds, for each recipe kind, the index of the first page not yet emitted; append
        // and both arrange paths read it by unboxing, so every recipe kind needs an entry before
        // any of them runs.
        EnumMap<Kind, Integer> next = new EnumMap<>(Kind.class);
        EnumMap<Kind, Boolean> explicitlyPlaced = new EnumMap<>(Kind.class);
        for (Kind kind : recipeKinds()) {
            next.put(kind, 0);
            explicitlyPlaced.put(kind, false);
        }

        // A canonical sequence takes precedence, and SPECIAL is not consulted for that key.
        List<Kind> canonical = CANONICAL.get(researchKey);
        if (canonical != null) {
            return arrangeCanonical(canonical, Math.max(0, textCount), totals, next);
        }

        int normalizedTextCount = Math.max(0, textCount);
        // One bucket per gap: bucket 0 comes before the first text page and bucket i follows text
        // page i, so textCount text pages need textCount + 1 buckets.
        List<List<Slot>> afterText = new ArrayList<>(normalizedTextCount + 1);
        for (int i = 0; i <= normalizedTextCount; i++) {
            afterText.add(new ArrayList<>());
        }
        for (Placement placement : SPECIAL.getOrDefault(researchKey, List.of())) {
            explicitlyPlaced.put(placement.kind(), true);
            // afterText is clamped into the bucket range, so a placement aimed past the last text
            // page lands after it. With no text pages, everything goes to bucket 0.
            append(afterText.get(Math.min(normalizedTextCount, Math.max(0, placement.afterText()))),
                    placement.kind(), placement.count(), totals, next);
        }
        // Kinds that SPECIAL never names go after the first text page, or before everything when
        // there is no text. Example: FOCUSFIRE with three text pages and two arcane pages gives
        // TEXT 0, TEXT 1, ARCANE 0, ARCANE 1, TEXT 2.
        int defaultAnchor = Math.min(1, normalizedTextCount);
        for (Kind kind : recipeKinds()) {
            if (!explicitlyPlaced.get(kind)) {
                append(afterText.get(defaultAnchor), kind, Integer.MAX_VALUE, totals, next);
            }
        }
        List<Slot> result = new ArrayList<>();
        result.addAll(afterText.get(0));
        for (int text = 0; text < normalizedTextCount; text++) {
            result.add(new Slot(Kind.TEXT, text));
            result.addAll(afterText.get(text + 1));
        }
        // Emits any pages left over by a counted placement, since a kind marked as placed is
        // skipped by the default gap. This keeps every page in the result.
        for (Kind kind : recipeKinds()) {
            append(result, kind, Integer.MAX_VALUE, totals, next);
        }
        return List.copyOf(result);
    }

    /**
     * Zero when the plan resource is missing or fails to load.
     */
    public static int canonicalEntryCount() {
        return CANONICAL.size();
    }

    /**
     * An unknown key gives an empty list, not null.
     */
    public static List<Kind> canonicalPages(String researchKey) {
        return CANONICAL.getOrDefault(researchKey, List.of());
    }

    /**
     * Counts every occurrence across all sequences, so a kind listed twice in one entry counts
     * twice.
     */
    public static long canonicalPageCount(Kind kind) {
        return CANONICAL.values().stream().flatMap(List::stream).filter(kind::equals).count();
    }

    /**
     * Walks the sequence and emits a page only while that kind still has pages left, so surplus
     * TEXT or recipe entries are skipped. Pages the sequence lacks are appended after it: text
     * first, then recipe kinds in recipeKinds order. Example: TEXT, ARCANE, TEXT, ARCANE with one
     * text page and three arcane pages gives TEXT 0, ARCANE 0, ARCANE 1, ARCANE 2.
     */
    private static List<Slot> arrangeCanonical(
            List<Kind> canonical,
            int textCount,
            Map<Kind, Integer> totals,
            Map<Kind, Integer> next) {
        List<Slot> result = new ArrayList<>();
        int nextText = 0;
        for (Kind kind : canonical) {
            if (kind == Kind.TEXT) {
                if (nextText < textCount) {
                    result.add(new Slot(Kind.TEXT, nextText++));
                }
                continue;
            }
            int index = next.get(kind);
            if (index < totals.get(kind)) {
                result.add(new Slot(kind, index));
                next.put(kind, index + 1);
            }
        }
        while (nextText < textCount) {
            result.add(new Slot(Kind.TEXT, nextText++));
        }
        for (Kind kind : recipeKinds()) {
            append(result, kind, Integer.MAX_VALUE, totals, next);
        }
        return List.copyOf(result);
    }

    /**
     * Expects a JSON object whose entries member maps research keys to arrays of Kind constant
     * names. The leading slash resolves the path from the classpath root. A missing resource, or
     * any failure while reading it, yields an empty map. That includes a missing entries member
     * and a null list element that List.copyOf rejects. Every key then uses the SPECIAL path.
     */
    private static Map<String, List<Kind>> loadCanonical() {
        try (InputStream stream = ThaumonomiconPagePlan.class.getResourceAsStream(PLAN_RESOURCE)) {
            if (stream == null) {
                return Map.of();
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                Type type = new TypeToken<LinkedHashMap<String, List<Kind>>>() {
                }.getType();
                Map<String, List<Kind>> entries = GSON.fromJson(root.getAsJsonObject("entries"), type);
                LinkedHashMap<String, List<Kind>> immutable = new LinkedHashMap<>();
                entries.forEach((key, value) -> immutable.put(key, List.copyOf(value)));
                return Map.copyOf(immutable);
            }
        } catch (Exception ignored) {
            return Map.of();
        }
    }

    /**
     * Emits the kind's pages from its counter up to the cap and advances the counter, so later
     * calls resume where this one stopped. Integer.MAX_VALUE is tested separately because start +
     * MAX_VALUE would overflow; a negative request emits nothing. Example: total 3, next 0 and
     * requested 1 emit index 0 and set next to 1.
     */
    private static void append(
            List<Slot> destination,
            Kind kind,
            int requested,
            Map<Kind, Integer> totals,
            Map<Kind, Integer> next) {
        int start = next.get(kind);
        int end = requested == Integer.MAX_VALUE ? totals.get(kind)
                : Math.min(totals.get(kind), start + Math.max(0, requested));
        for (int index = start; index < end; index++) {
            destination.add(new Slot(kind, index));
        }
        next.put(kind, end);
    }

    /**
     * No count means taking every remaining page of the kind.
     */
    private static Placement place(Kind kind, int afterText) {
        return new Placement(kind, afterText, Integer.MAX_VALUE);
    }

    private static Placement place(Kind kind, int afterText, int count) {
        return new Placement(kind, afterText, count);
    }

    private static List<Placement> placements(Placement... placements) {
        return List.of(placements);
    }

    /**
     * Fixed order for the default gap and for the trailing leftovers; TEXT is not in it.
     */
    private static List<Kind> recipeKinds() {
        return List.of(Kind.ARCANE, Kind.CRUCIBLE, Kind.INFUSION, Kind.CONSTRUCT, Kind.NORMAL, Kind.SMELTING);
    }
}
