// Stand-in for AE2's IBasicCellItem: a storage cell item with byte and type limits, partition and upgrades.
package appeng.api.storage.cells;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.me.cells.BasicCellInventory;
import appeng.util.ConfigInventory;

public interface IBasicCellItem {
    AEKeyType getKeyType();

    int getBytes(ItemStack cellItem);

    int getBytesPerType(ItemStack cellItem);

    int getTotalTypes(ItemStack cellItem);

    double getIdleDrain();

    default boolean isStorageCell(ItemStack i) {
        return true;
    }

    default boolean isBlackListed(ItemStack cellItem, AEKey requestedAddition) {
        return false;
    }

    IUpgradeInventory getUpgrades(ItemStack is);

    ConfigInventory getConfigInventory(ItemStack is);

    FuzzyMode getFuzzyMode(ItemStack is);

    void setFuzzyMode(ItemStack is, FuzzyMode fzMode);

    /** Bytes and types used, as tooltip lines. */
    default void addCellInformationToTooltip(ItemStack is, List<Component> lines) {
        BasicCellInventory inv = BasicCellInventory.createInventory(is, null);
        if (inv != null) {
            // In this stub the lines are plain English literal text, while AE2 builds them from
            // translatable tooltip components.
            lines.add(Component.literal(inv.getUsedBytes() + " of " + inv.getTotalBytes() + " bytes used"));
            lines.add(Component.literal(inv.getStoredItemTypes() + " of " + inv.getTotalItemTypes() + " types"));
        }
    }

    default Optional<TooltipComponent> getCellTooltipImage(ItemStack is) {
        return Optional.empty();
    }
}
