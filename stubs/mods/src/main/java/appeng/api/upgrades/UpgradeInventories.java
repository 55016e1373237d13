// Stand-in for AE2's UpgradeInventories: card slots for machines (held in memory) and items (held on the stack).
package appeng.api.upgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    public static IUpgradeInventory empty() {
        return forMachine(Items.AIR, 0, null);
    }

    public static IUpgradeInventory forMachine(ItemLike machine, int maxUpgrades, Runnable changeListener) {
        NonNullList<ItemStack> slots = NonNullList.withSize(maxUpgrades, ItemStack.EMPTY);
        return new IUpgradeInventory() {
            @Override
            public ItemLike getUpgradableItem() {
                return machine;
            }

            @Override
            public int size() {
                return slots.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return slots.get(slot);
            }

            @Override
            public void setItemDirect(int slot, ItemStack stack) {
                slots.set(slot, stack);
                if (changeListener != null) {
                    changeListener.run();
                }
            }
        };
    }

    /** Card slots kept in the stack's container contents. */
    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades) {
        return new IUpgradeInventory() {
            private List<ItemStack> read() {
                NonNullList<ItemStack> stored = NonNullList.withSize(maxUpgrades, ItemStack.EMPTY);
                ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
                if (contents != null) {
                    contents.copyInto(stored);
                }
                return new ArrayList<>(stored);
            }

            @Override
            public ItemLike getUpgradableItem() {
                return stack.getItem();
            }

            @Override
            public int size() {
                return maxUpgrades;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return read().get(slot);
            }

            @Override
            public void setItemDirect(int slot, ItemStack card) {
                List<ItemStack> slots = read();
                slots.set(slot, card);
                stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));
            }
        };
    }
}
