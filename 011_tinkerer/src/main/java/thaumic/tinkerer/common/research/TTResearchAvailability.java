/*
 * Decides whether a research entry, or a single page of one, is offered. Imbued fire research is
 * hidden when the server config disables it, and ComputerCraft research is hidden when that mod is
 * not loaded. The shorter overloads read the config and the mod list, then delegate to the full
 * overloads, which take every flag as a parameter.
 */
package thaumic.tinkerer.common.research;

import java.util.Set;

import net.neoforged.fml.ModList;

import thaumic.tinkerer.common.config.TTServerConfig;

public final class TTResearchAvailability {

    public static final Set<String> IMBUED_FIRE_RESEARCH = Set.of(
            "FIRE_AER", "FIRE_AQUA", "FIRE_IGNIS", "FIRE_TERRA", "FIRE_ORDO", "FIRE_PERDITIO");
    public static final Set<String> COMPUTERCRAFT_RESEARCH = Set.of(
            "PERIPHERALS", "ASPECT_ANALYZER", "GOLEM_CONNECTOR");

    private TTResearchAvailability() {}

    public static boolean isEnabled(String key) {
        return isEnabled(key, TTServerConfig.imbuedFireEnabled(), computerCraftLoaded());
    }

    public static boolean isEnabled(String key, boolean imbuedFireEnabled) {
        return isEnabled(key, imbuedFireEnabled, computerCraftLoaded());
    }

    /**
     * A key passes unless it belongs to a gated set whose flag is off. For example, FIRE_AER with
     * imbuedFireEnabled false returns false, while a key in neither set always returns true.
     */
    public static boolean isEnabled(String key, boolean imbuedFireEnabled, boolean computerCraftLoaded) {
        return (imbuedFireEnabled || !IMBUED_FIRE_RESEARCH.contains(key))
                && (computerCraftLoaded || !COMPUTERCRAFT_RESEARCH.contains(key));
    }

    public static boolean isPageEnabled(String key, int originalPageIndex) {
        return isPageEnabled(key, originalPageIndex,
                TTServerConfig.survivalShareTomeRecipeEnabled(), computerCraftLoaded());
    }

    public static boolean isPageEnabled(String key, int originalPageIndex, boolean shareTomeRecipeEnabled) {
        return isPageEnabled(key, originalPageIndex, shareTomeRecipeEnabled, computerCraftLoaded());
    }

    /**
     * Only page index 1 of SHARE_TOME depends on the tome recipe flag; its other pages, and all
     * other keys, ignore that flag. The imbued fire flag is not checked here at all.
     */
    public static boolean isPageEnabled(String key, int originalPageIndex, boolean shareTomeRecipeEnabled,
            boolean computerCraftLoaded) {
        return (computerCraftLoaded || !COMPUTERCRAFT_RESEARCH.contains(key))
                && (shareTomeRecipeEnabled || !"SHARE_TOME".equals(key) || originalPageIndex != 1);
    }

    public static boolean computerCraftLoaded() {
        return ModList.get().isLoaded("computercraft");
    }
}
