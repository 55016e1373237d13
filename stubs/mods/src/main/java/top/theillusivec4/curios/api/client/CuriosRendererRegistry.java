// Stand-in for Curios' CuriosRendererRegistry: the worn renderer registered per item.
package top.theillusivec4.curios.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new HashMap<>();

    private CuriosRendererRegistry() {}

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        // Calls the supplier on every lookup, while Curios returns renderers it built and cached
        // when loading.
        return Optional.ofNullable(RENDERERS.get(item)).map(Supplier::get);
    }
}
