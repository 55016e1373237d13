// Stand-in for AE2's IUpgradeInventory: card slots of a machine, part or cell, limited per card by Upgrades.
package appeng.api.upgrades;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import appeng.api.inventories.InternalInventory;

public interface IUpgradeInventory extends InternalInventory {
    /** The machine or item the cards are installed in. */
    ItemLike getUpgradableItem();

    default int getInstalledUpgrades(ItemLike card) {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            ItemStack stack = getStackInSlot(i);
            if (!stack.isEmpty() && stack.getItem() == card.asItem()) {
                count += stack.getCount();
            }
        }
        return count;
    }

    default int getMaxInstalled(ItemLike card) {
        return Upgrades.getMaxInstallable(card, getUpgradableItem());
    }

    @Override
    default int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    default boolean isItemValid(int slot, ItemStack stack) {
        return !stack.isEmpty() && getInstalledUpgrades(stack.getItem()) < getMaxInstalled(stack.getItem());
    }
}
