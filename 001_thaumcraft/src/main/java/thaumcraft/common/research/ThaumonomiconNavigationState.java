/*
 * Keeps a player's place in the Thaumonomicon (category, research, page, map scroll and
 * back-history) as an immutable record, with conversion to and from NBT. The compact constructor
 * trims and truncates strings, rounds pages down to even numbers, replaces non-finite coordinates
 * with 0 and keeps at most 32 history entries with non-blank keys, so every instance, including
 * one read from NBT, stays within these bounds. save writes one fixed set of tag names, while load
 * also accepts alternative names, taking the first that is present in the order listed.
 */
package thaumcraft.common.research;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Navigation position for the Thaumonomicon. All components are bounded and
 * normalized on construction.
 */
public record ThaumonomiconNavigationState(
        boolean initialized,
        String selectedCategory,
        String selectedResearch,
        int page,
        double mapX,
        double mapY,
        List<HistoryEntry> history) {
    public static final int MAX_HISTORY = 32;
    public static final int MAX_CATEGORY_LENGTH = 64;
    public static final int MAX_RESEARCH_KEY_LENGTH = 128;

    public ThaumonomiconNavigationState {
        selectedCategory = bounded(selectedCategory, MAX_CATEGORY_LENGTH);
        selectedResearch = bounded(selectedResearch, MAX_RESEARCH_KEY_LENGTH);
        page = normalizePage(page);
        // NaN or infinite scroll values become 0 so a corrupt save cannot push the map view to an
        // unusable position.
        mapX = Double.isFinite(mapX) ? mapX : 0.0D;
        mapY = Double.isFinite(mapY) ? mapY : 0.0D;
        history = sanitizeHistory(history);
    }

    public static ThaumonomiconNavigationState empty() {
        return new ThaumonomiconNavigationState(false, "", "", 0, 0.0D, 0.0D, List.of());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Initialized", initialized);
        tag.putString("SelectedCategory", selectedCategory);
        tag.putString("SelectedResearch", selectedResearch);
        tag.putInt("Page", page);
        tag.putDouble("MapX", mapX);
        tag.putDouble("MapY", mapY);
        ListTag entries = new ListTag();
        for (HistoryEntry entry : history) {
            CompoundTag encoded = new CompoundTag();
            encoded.putString("Research", entry.researchKey());
            encoded.putInt("Page", entry.page());
            entries.add(encoded);
        }
        tag.put("History", entries);
        return tag;
    }

    public static ThaumonomiconNavigationState load(CompoundTag tag) {
        // A null or empty tag gives the uninitialized empty state.
        if (tag == null || tag.isEmpty()) return empty();
        String category = firstString(tag, "SelectedCategory", "selectedCategory", "Category");
        String research = firstString(tag, "SelectedResearch", "selectedResearch", "Research");
        int page = firstInt(tag, "Page", "page");
        double mapX = firstDouble(tag, "MapX", "lastX", "LastX");
        double mapY = firstDouble(tag, "MapY", "lastY", "LastY");

        ArrayList<HistoryEntry> loaded = new ArrayList<>();
        // "History" wins when both spellings are present as lists.
        String historyKey = tag.contains("History", Tag.TAG_LIST) ? "History" : "history";
        if (tag.contains(historyKey, Tag.TAG_LIST)) {
            ListTag entries = tag.getList(historyKey, Tag.TAG_COMPOUND);
            // Reading stops after 32 accepted entries; entries with blank keys are skipped and do
            // not count toward the limit.
            for (int index = 0; index < entries.size() && loaded.size() < MAX_HISTORY; ++index) {
                CompoundTag entry = entries.getCompound(index);
                String key = firstString(entry, "Research", "research", "Key", "key");
                if (!key.isBlank()) {
                    loaded.add(new HistoryEntry(key, firstInt(entry, "Page", "page")));
                }
            }
        }

        // Marked initialized by either flag, a non-blank category or research, or any numeric X
        // coordinate; a Y coordinate on its own is not enough.
        boolean initialized = tag.getBoolean("Initialized") || tag.getBoolean("initialized")
                || !category.isBlank() || !research.isBlank()
                || tag.contains("MapX", Tag.TAG_ANY_NUMERIC) || tag.contains("lastX", Tag.TAG_ANY_NUMERIC)
                || tag.contains("LastX", Tag.TAG_ANY_NUMERIC);
        return new ThaumonomiconNavigationState(initialized, category, research, page, mapX, mapY, loaded);
    }

    /**
     * Negative values clamp to 0, then integer division rounds down to an even number: 5 becomes
     * 4, 4 stays 4, -3 becomes 0.
     */
    public static int normalizePage(int page) {
        return (Math.max(0, page) / 2) * 2;
    }

    private static List<HistoryEntry> sanitizeHistory(List<HistoryEntry> source) {
        if (source == null || source.isEmpty()) return List.of();
        ArrayList<HistoryEntry> out = new ArrayList<>();
        for (HistoryEntry entry : source) {
            // Null entries and blank keys are dropped; survivors are rebuilt so their key and page
            // pass through HistoryEntry normalization.
            if (entry == null || entry.researchKey() == null || entry.researchKey().isBlank()) continue;
            out.add(new HistoryEntry(entry.researchKey(), entry.page()));
            if (out.size() >= MAX_HISTORY) break;
        }
        return List.copyOf(out);
    }

    /**
     * Trims before truncating, so surrounding whitespace never uses up length: a 130-character key
     * keeps its first 128 characters.
     */
    private static String bounded(String value, int maximumLength) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.length() <= maximumLength ? trimmed : trimmed.substring(0, maximumLength);
    }

    /**
     * A key holding a value of the wrong type is skipped and the next alias is tried; if none
     * match, the result is "".
     */
    private static String firstString(CompoundTag tag, String... keys) {
        for (String key : keys) if (tag.contains(key, Tag.TAG_STRING)) return tag.getString(key);
        return "";
    }

    /**
     * Any numeric tag type is accepted and read as an int, with 0 when no alias is present.
     */
    private static int firstInt(CompoundTag tag, String... keys) {
        for (String key : keys) if (tag.contains(key, Tag.TAG_ANY_NUMERIC)) return tag.getInt(key);
        return 0;
    }

    private static double firstDouble(CompoundTag tag, String... keys) {
        for (String key : keys) if (tag.contains(key, Tag.TAG_ANY_NUMERIC)) return tag.getDouble(key);
        return 0.0D;
    }

    public record HistoryEntry(String researchKey, int page) {
        /**
         * History entries are bounded and page-normalized on their own too, so they stay valid
         * even when built outside the navigation state.
         */
        public HistoryEntry {
            researchKey = ThaumonomiconNavigationState.bounded(researchKey,
                    MAX_RESEARCH_KEY_LENGTH);
            page = normalizePage(page);
        }
    }
}
