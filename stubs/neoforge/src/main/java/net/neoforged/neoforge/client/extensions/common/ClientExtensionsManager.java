// Stand-in for NeoForge's ClientExtensionsManager: the client extensions registered per item and per fluid type.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.fluids.FluidType;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
    static final Map<FluidType, IClientFluidTypeExtensions> FLUIDS = new HashMap<>();

    private ClientExtensionsManager() {}

    static <T, E> void register(Map<T, E> map, E extensions, T target) {
        if (map.putIfAbsent(target, extensions) != null) {
            throw new IllegalStateException("Duplicate client extensions registration for " + target);
        }
    }
}
