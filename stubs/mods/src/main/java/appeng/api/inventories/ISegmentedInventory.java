// Stand-in for AE2's ISegmentedInventory: a host with named sub-inventories.
package appeng.api.inventories;

import net.minecraft.resources.ResourceLocation;

public interface ISegmentedInventory {
    /** The sub-inventory with this id, or null. */
    InternalInventory getSubInventory(ResourceLocation id);
}
