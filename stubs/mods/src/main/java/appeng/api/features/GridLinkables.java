// Stand-in for AE2's GridLinkables: the link handler of each linkable item.
package appeng.api.features;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class GridLinkables {
    private static final Map<Item, IGridLinkableHandler> HANDLERS = new HashMap<>();

    private GridLinkables() {
    }

    public static synchronized void register(ItemLike item, IGridLinkableHandler handler) {
        if (HANDLERS.putIfAbsent(item.asItem(), handler) != null) {
            throw new IllegalStateException("Link handler already registered for " + item.asItem());
        }
    }

    public static IGridLinkableHandler get(ItemLike item) {
        return HANDLERS.get(item.asItem());
    }
}
