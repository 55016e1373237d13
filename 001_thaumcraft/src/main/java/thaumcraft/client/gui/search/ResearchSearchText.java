/*
 * Turns research entries into cached, searchable strings and highlights query hits for display.
 * name(), description() and pageText() translate an entry's keys through I18n and keep the results
 * in static maps keyed by translation key or entry key. A value built under one language is
 * returned until clearCache() empties all three maps. Description and page text pass through
 * stripMarkup(), and page text is also normalized the way ResearchSearchMatch normalizes, so that
 * class can compare it directly.
 */
package thaumcraft.client.gui.search;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;

import thaumcraft.client.gui.ThaumonomiconData;

public final class ResearchSearchText {
    private static final Map<String, String> NAME_CACHE = new HashMap<>();
    private static final Map<String, String> DESCRIPTION_CACHE = new HashMap<>();
    private static final Map<String, String> PAGE_CACHE = new HashMap<>();

    private ResearchSearchText() {
    }

    public static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    public static String name(ThaumonomiconData.Entry entry) {
        return NAME_CACHE.computeIfAbsent(entry.titleKey(), ResearchSearchText::translatedOrLiteral);
    }

    public static String description(ThaumonomiconData.Entry entry) {
        String key = "tc.research_text." + entry.key();
        return DESCRIPTION_CACHE.computeIfAbsent(key, ignored -> {
            String translated = translated(key);
            // Minecraft's I18n.get returns the key itself when no translation exists, so a missing
            // description becomes an empty string rather than the raw key.
            return translated.equals(key) ? "" : stripMarkup(translated);
        });
    }

    public static String pageText(ThaumonomiconData.Entry entry) {
        return PAGE_CACHE.computeIfAbsent(entry.key(), ignored -> {
            StringBuilder combined = new StringBuilder();
            List<String> pages = entry.pages();

            if (pages != null) {
                for (String page : pages) {
                    if (page == null || page.isBlank()) {
                        continue;
                    }

                    String translated = translated(page);

                    // Skip pages that look like untranslated keys (no spaces or markup).
                    if (!translated.equals(page) || page.indexOf(' ') >= 0 || page.indexOf('<') >= 0) {
                        // The leading space keeps adjacent pages from running together before
                        // markup is stripped; normalize() then removes all whitespace, so the
                        // cached text is lowercase with no spaces at all.
                        combined.append(' ').append(translated);
                    }
                }
            }

            return normalize(stripMarkup(combined.toString()));
        });
    }

    public static String highlight(String raw, String query) {
        if (raw == null || query == null || query.isBlank()) {
            return raw;
        }

        String needle = query.strip();
        String lowerRaw = raw.toLowerCase(Locale.ROOT);
        String lowerNeedle = needle.toLowerCase(Locale.ROOT);
        // Matching is case-insensitive, but text is copied from raw, so the original casing
        // survives. Example: raw "Infused Ore" with query " ore " gives needle "ore" at index 8
        // and the result "Infused §c§lOre§r", which is red bold followed by a reset.
        int index = lowerRaw.indexOf(lowerNeedle);

        if (index < 0) {
            return raw;
        }

        StringBuilder highlighted = new StringBuilder(raw.length() + 16);
        int from = 0;

        while (index >= 0) {
            highlighted.append(raw, from, index)
                    .append("\u00a7c\u00a7l")
                    .append(raw, index, index + needle.length())
                    .append("\u00a7r");
            // Resuming after the whole match keeps hits from overlapping.
            from = index + needle.length();
            index = lowerRaw.indexOf(lowerNeedle, from);
        }

        return highlighted.append(raw, from, raw.length()).toString();
    }

    public static void clearCache() {
        NAME_CACHE.clear();
        DESCRIPTION_CACHE.clear();
        PAGE_CACHE.clear();
    }

    private static String translatedOrLiteral(String key) {
        String translated = translated(key);
        return translated == null || translated.isBlank() ? key : translated;
    }

    private static String translated(String key) {
        try {
            String translated = I18n.get(key);
            return translated == null ? "" : translated;
        } catch (Throwable ignored) {
            return "";
        }
    }

    // Removes formatting codes, image blocks, tags and literal "\n" sequences.
    private static String stripMarkup(String value) {
        // Image blocks are removed before the generic tag pattern runs, because that pattern would
        // otherwise drop only the IMG tags and leave their contents in the text.
        return value.replaceAll("§.", "")
                .replaceAll("(?is)<IMG>.*?</IMG>", " ")
                .replaceAll("<[^>]*>", " ")
                .replace("\\n", " ");
    }
}
