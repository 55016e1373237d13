/*
 * Ranks how well a search query fits a research entry and decides when the search box should jump
 * to a result. score() checks the normalized key and name first, interleaving pinyin checks from
 * PinyinSearch on the raw name, then falls back to description and page text. isJumpCandidate()
 * and shouldJump() gate navigation on that score and on query length, while containsCjk() and
 * looksLikeComposition() classify typed input by the same CJK character ranges.
 */
package thaumcraft.client.gui.search;

import java.util.Locale;

public final class ResearchSearchMatch {
    public static final int PAGE_TEXT_SCORE = 10;

    private ResearchSearchMatch() {
    }

    // Higher scores mean closer matches: exact, then prefix, then substring, then description and page text.
    public static int score(String key, String name, String description, String pageText, String query) {
        // The query is compared as given, so callers must pass it already lowercased with
        // whitespace removed; only key and name are normalized here. Example: name "Infused Ore"
        // becomes "infusedore", so query "ore" misses the exact and prefix tests and scores 50
        // unless a pinyin tier hits first.
        String lowerKey = normalize(key);
        String lowerName = normalize(name);
        if (lowerKey.equals(query) || lowerName.equals(query)) {
            return 100;
        }

        // Computed once on the raw name and reused by the three later pinyin tiers; begins and
        // matches are consulted only when contains succeeded.
        boolean shape = PinyinSearch.contains(name, query);
        if (shape && PinyinSearch.matches(name, query)) {
            return 90;
        }

        if (lowerKey.startsWith(query) || lowerName.startsWith(query)) {
            return 80;
        }

        if (shape && PinyinSearch.begins(name, query)) {
            return 70;
        }

        if (lowerKey.contains(query) || lowerName.contains(query)) {
            return 50;
        }

        if (shape) {
            return 40;
        }

        if (containsPlain(description, query)) {
            return 30;
        }

        if (PinyinSearch.contains(description, query)) {
            return 20;
        }

        return containsPlain(pageText, query) ? PAGE_TEXT_SCORE : 0;
    }

    public static boolean isJumpCandidate(int score) {
        // Scores of 10 or below, meaning a page-text-only hit or no hit, never trigger a jump.
        return score > PAGE_TEXT_SCORE;
    }

    // A single non-ASCII character (e.g. one CJK glyph) is enough to jump; ASCII needs two.
    public static boolean shouldJump(String query) {
        return query != null && (
                query.length() >= 2
                        || query.length() == 1 && query.charAt(0) > 127
        );
    }

    public static boolean containsCjk(String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch >= '\u3400' && ch <= '\u9fff' || ch >= '\uf900' && ch <= '\ufaff') {
                return true;
            }
        }
        return false;
    }

    // True when CJK text is followed by trailing ASCII letters, as while an input method is still composing.
    public static boolean looksLikeComposition(String value) {
        if (value == null) {
            return false;
        }
        boolean sawCjk = false;
        boolean trailingAscii = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            boolean cjk = ch >= '\u3400' && ch <= '\u9fff' || ch >= '\uf900' && ch <= '\ufaff';
            if (cjk) {
                sawCjk = true;
                trailingAscii = false;
            } else if (sawCjk && Character.isLetter(ch) && ch < 128) {
                trailingAscii = true;
            } else if (!Character.isWhitespace(ch) && ch != '\'') {
                trailingAscii = false;
            }
        }
        return trailingAscii;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
    }

    private static boolean containsPlain(String value, String query) {
        return value != null && normalize(value).contains(query);
    }
}
