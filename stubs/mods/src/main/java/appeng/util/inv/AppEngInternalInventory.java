// Stand-in for AE2's AppEngInternalInventory: a plain list of item slots that reports changes.
package appeng.util.inv;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class AppEngInternalInventory implements InternalInventory {
    private final NonNullList<ItemStack> stacks;
    private final Runnable listener;

    public AppEngInternalInventory(int size, Runnable listener) {
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
        this.listener = listener;
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    /**
     * Every slot here takes any stack of any size, and the listener runs on each set; AE2's
     * inventory can also cap a slot's stack size and filter what a slot accepts, which this stub
     * cannot.
     */
    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        if (listener != null) {
            listener.run();
        }
    }

    public void writeToNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                tag.put("#" + i, stacks.get(i).save(registries));
            }
        }
        data.put(name, tag);
    }

    public void readFromNBT(CompoundTag data, String name, HolderLookup.Provider registries) {
        CompoundTag tag = data.getCompound(name);
        for (int i = 0; i < stacks.size(); i++) {
            stacks.set(i, tag.contains("#" + i) ? ItemStack.parseOptional(registries, tag.getCompound("#" + i)) : ItemStack.EMPTY);
        }
    }
}
