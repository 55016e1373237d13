// Stand-in for NeoForge's FluidUtil: the bucket that holds a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FluidUtil {
    private FluidUtil() {}

    /** A bucket of the fluid, or an empty stack when the fluid has no bucket. */
    public static ItemStack getFilledBucket(FluidStack fluidStack) {
        if (fluidStack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        var bucket = fluidStack.getFluid().getBucket();
        return bucket == null || bucket == Items.AIR ? ItemStack.EMPTY : new ItemStack(bucket);
    }
}
