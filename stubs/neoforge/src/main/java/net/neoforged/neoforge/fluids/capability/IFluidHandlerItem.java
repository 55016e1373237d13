// Stand-in for NeoForge's IFluidHandlerItem: a fluid handler of an item, with the item as it is after filling or draining.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
