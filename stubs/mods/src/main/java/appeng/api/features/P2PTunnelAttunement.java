// Stand-in for AE2's P2PTunnelAttunement: the items that turn a P2P tunnel into a given tunnel type.
package appeng.api.features;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class P2PTunnelAttunement {
    private static final Set<Item> TUNNEL_ITEMS = new LinkedHashSet<>();

    private P2PTunnelAttunement() {
    }

    public static synchronized void registerAttunementTag(ItemLike tunnelPart) {
        TUNNEL_ITEMS.add(tunnelPart.asItem());
    }

    public static Set<Item> getTunnelItems() {
        return Collections.unmodifiableSet(TUNNEL_ITEMS);
    }
}
