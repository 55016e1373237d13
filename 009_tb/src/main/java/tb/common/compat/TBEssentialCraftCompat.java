/*
 * Picks the translation key for the Lazullia research page, switching to the "_ec3" variant
 * whenever the essentialcraft mod is loaded.
 */
package tb.common.compat;

import net.neoforged.fml.ModList;

public final class TBEssentialCraftCompat {
    public static final String TARGET = "essentialcraft";
    public static final String NORMAL_LAZULLIA_PAGE = "tb.rec.lazullia.page.0";
    public static final String ESSENTIALCRAFT_LAZULLIA_PAGE = NORMAL_LAZULLIA_PAGE + "_ec3";

    private TBEssentialCraftCompat() {
    }

    public static String lazulliaResearchPage() {
        return ModList.get().isLoaded(TARGET) ? ESSENTIALCRAFT_LAZULLIA_PAGE : NORMAL_LAZULLIA_PAGE;
    }
}
