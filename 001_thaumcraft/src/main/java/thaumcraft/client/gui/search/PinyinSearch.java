/*
 * Wraps a single shared PinIn matcher behind three static checks (contains, begins, matches) used
 * for pinyin-aware text search. Each check first rejects null or empty text or query, then gets
 * the matcher through instance() and delegates to it. It answers false when the matcher is missing
 * or throws, so callers never see an exception from this class.
 */
package thaumcraft.client.gui.search;

import com.garroro.tcsearchbox.pinin.PinIn;

public final class PinyinSearch {
    private static volatile PinIn instance;
    /**
     * Set once construction fails and never reset, so no later call retries creating the matcher.
     */
    private static volatile boolean unavailable;

    private PinyinSearch() {
    }

    // Lazily creates the matcher once; if it cannot be created, pinyin matching stays disabled.
    private static PinIn instance() {
        if (instance == null && !unavailable) {
            synchronized (PinyinSearch.class) {
                // The second check under the lock stops two threads that both saw null from each
                // building a matcher.
                if (instance == null && !unavailable) {
                    try {
                        instance = new PinIn();
                    } catch (Throwable ignored) {
                        unavailable = true;
                    }
                }
            }
        }
        return instance;
    }

    public static boolean contains(String text, String query) {
        if (blank(text) || blank(query)) {
            return false;
        }
        try {
            PinIn pinIn = instance();
            return pinIn != null && pinIn.contains(text, query);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean begins(String text, String query) {
        if (blank(text) || blank(query)) {
            return false;
        }
        try {
            PinIn pinIn = instance();
            return pinIn != null && pinIn.begins(text, query);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean matches(String text, String query) {
        if (blank(text) || blank(query)) {
            return false;
        }
        try {
            PinIn pinIn = instance();
            return pinIn != null && pinIn.matches(text, query);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }
}
