// Stand-in for NeoForge's FluidBucketWrapper: a bucket as a one-tank item fluid handler, a whole bucket (1000 mB) at a time.
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    private static final int BUCKET_VOLUME = 1000;

    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    /** The bucket as it is now: emptied or filled by this handler. */
    @Override
    public ItemStack getContainer() {
        return container;
    }

    public FluidStack getFluid() {
        return container.getItem() instanceof BucketItem bucket ? new FluidStack(bucket.content, BUCKET_VOLUME) : FluidStack.EMPTY;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return getFluid();
    }

    @Override
    public int getTankCapacity(int tank) {
        return BUCKET_VOLUME;
    }

    /** A fluid that has a bucket. */
    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return !FluidUtil.getFilledBucket(stack).isEmpty();
    }

    /** An empty single bucket takes a whole bucket of a fluid that has one, and becomes that bucket. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < BUCKET_VOLUME || !getFluid().isEmpty()
                || !container.is(Items.BUCKET) || !isFluidValid(0, resource)) {
            return 0;
        }
        if (action.execute()) {
            container = FluidUtil.getFilledBucket(resource);
        }
        return BUCKET_VOLUME;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return FluidStack.isSameFluidSameComponents(resource, getFluid()) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
    }

    /** A single filled bucket gives its whole bucket or nothing, and becomes an empty bucket. */
    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack fluid = getFluid();
        if (container.getCount() != 1 || maxDrain < BUCKET_VOLUME || fluid.isEmpty()) {
            return FluidStack.EMPTY;
        }
        if (action.execute()) {
            container = new ItemStack(Items.BUCKET);
        }
        return fluid;
    }
}
