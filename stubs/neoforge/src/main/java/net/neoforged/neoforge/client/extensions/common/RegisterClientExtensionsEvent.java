// Stand-in for NeoForge's RegisterClientExtensionsEvent: mods give items and fluid types their client extensions (one each).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerItem(IClientItemExtensions extensions, ItemLike... items) {
        for (ItemLike item : items) {
            ClientExtensionsManager.register(ClientExtensionsManager.ITEMS, extensions, item.asItem());
        }
    }

    @SafeVarargs
    public final void registerItem(IClientItemExtensions extensions, Holder<Item>... items) {
        for (Holder<Item> item : items) {
            ClientExtensionsManager.register(ClientExtensionsManager.ITEMS, extensions, item.value());
        }
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) {
            ClientExtensionsManager.register(ClientExtensionsManager.FLUIDS, extensions, type);
        }
    }

    @SafeVarargs
    public final void registerFluidType(IClientFluidTypeExtensions extensions, Holder<FluidType>... types) {
        for (Holder<FluidType> type : types) {
            ClientExtensionsManager.register(ClientExtensionsManager.FLUIDS, extensions, type.value());
        }
    }
}
