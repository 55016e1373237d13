// Stand-in for AE2's BasicStorageCell: a plain storage cell of one key type (bytes, bytes per type and type count), for a drive.
package appeng.items.storage;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.items.contents.CellConfig;
import appeng.util.ConfigInventory;

public class BasicStorageCell extends Item implements IBasicCellItem {
    private final int kilobytes;
    private final int bytesPerType;
    private final int totalTypes;
    private final AEKeyType keyType;

    public BasicStorageCell(Item.Properties properties, int kilobytes, int bytesPerType, int totalTypes) {
        this(properties, kilobytes, bytesPerType, totalTypes, AEKeyType.items());
    }

    public BasicStorageCell(Item.Properties properties, int kilobytes, int bytesPerType, int totalTypes, AEKeyType keyType) {
        super(properties);
        this.kilobytes = kilobytes;
        this.bytesPerType = bytesPerType;
        this.totalTypes = totalTypes;
        this.keyType = keyType;
    }

    @Override
    public AEKeyType getKeyType() {
        return keyType;
    }

    @Override
    public int getBytes(ItemStack cellItem) {
        return kilobytes * 1024;
    }

    @Override
    public int getBytesPerType(ItemStack cellItem) {
        return bytesPerType;
    }

    @Override
    public int getTotalTypes(ItemStack cellItem) {
        return totalTypes;
    }

    @Override
    public double getIdleDrain() {
        // Fixed at 0.5 in this stub, unlike AE2, where each cell takes its idle drain as a
        // constructor argument.
        return 0.5;
    }

    @Override
    public IUpgradeInventory getUpgrades(ItemStack is) {
        return UpgradeInventories.forItem(is, 4);
    }

    @Override
    public ConfigInventory getConfigInventory(ItemStack is) {
        return CellConfig.create(Set.of(keyType), is);
    }

    @Override
    public FuzzyMode getFuzzyMode(ItemStack is) {
        return FuzzyMode.IGNORE_ALL;
    }

    /**
     * The mode is dropped in this stub, so getFuzzyMode always gives IGNORE_ALL. AE2's cell stores
     * the mode on the stack.
     */
    @Override
    public void setFuzzyMode(ItemStack is, FuzzyMode fzMode) {
    }
}
