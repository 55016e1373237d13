/*
 * Declares the mod's only item, the node matrix, which stacks to one. The item is created through
 * a deferred register, so the item object only exists once register(bus) has been called and
 * NeoForge's registry event has run.
 */
package draletor.nodalmechanics.registry;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import draletor.nodalmechanics.item.NodeMatrixItem;

public final class NodalItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("nodalmechanics");

    public static final DeferredItem<Item> NODE_MATRIX =
        ITEMS.register("node_matrix", () -> new NodeMatrixItem(new Item.Properties().stacksTo(1)));

    private NodalItems() {
    }

    /**
     * Registers the mod items with the supplied NeoForge event bus.
     */
    public static void register(IEventBus bus) {
        // Until this runs and registration completes, NODE_MATRIX.get() has nothing to return.
        ITEMS.register(bus);
    }
}
