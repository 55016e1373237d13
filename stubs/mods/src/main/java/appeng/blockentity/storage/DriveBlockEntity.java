// Stand-in for AE2's DriveBlockEntity: ten cell bays whose cells' inventories the grid mounts as its storage.
package appeng.blockentity.storage;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cells.BasicCellInventory;

public class DriveBlockEntity extends AENetworkBlockEntity implements IStorageProvider {
    private final ItemStack[] cells = new ItemStack[10];

    public DriveBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlocks.DRIVE_BE, pos, state);
        Arrays.fill(cells, ItemStack.EMPTY);
        getMainNode().addService(IStorageProvider.class, this);
    }

    /** Puts one of the stack's cells into the first free bay; false when it is no cell or the drive is full. */
    public boolean insertCell(ItemStack stack) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isEmpty() && BasicCellInventory.createInventory(stack, null) != null) {
                cells[i] = stack.split(1);
                IStorageProvider.requestUpdate(getMainNode());
                setChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public void mountInventories(IStorageMounts storageMounts) {
        for (ItemStack cell : cells) {
            BasicCellInventory inv = BasicCellInventory.createInventory(cell, null);
            if (inv != null) {
                storageMounts.mount(inv);
            }
        }
    }
}
