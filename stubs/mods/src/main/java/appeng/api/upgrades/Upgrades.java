// Stand-in for AE2's Upgrades: which cards each machine or part item accepts, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> LIMITS = new HashMap<>();

    private Upgrades() {
    }

    public static synchronized void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported) {
        LIMITS.computeIfAbsent(upgradableObject.asItem(), k -> new HashMap<>()).put(upgradeCard.asItem(), maxSupported);
    }

    /** How many of the card the object takes; 0 when it takes none. */
    public static int getMaxInstallable(ItemLike upgradeCard, ItemLike upgradableObject) {
        return LIMITS.getOrDefault(upgradableObject.asItem(), Map.of()).getOrDefault(upgradeCard.asItem(), 0);
    }
}
