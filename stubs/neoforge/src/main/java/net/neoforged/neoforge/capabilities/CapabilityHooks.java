// Stand-in for NeoForge's CapabilityHooks: the capabilities NeoForge itself gives vanilla things (here the buckets' fluid handler).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

public final class CapabilityHooks {
    private CapabilityHooks() {}

    /** The empty bucket and every bucket of a fluid (the mods' too, registered by now) hold their fluid as an item fluid handler. */
    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack), Items.BUCKET);
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BucketItem) {
                event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack), item);
            }
        }
    }
}
