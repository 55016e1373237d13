/*
 * Builds the menu for the essentia cell workbench: one cell slot, the player's 36 inventory slots,
 * and three upgrade-card slots that act on whichever cell is in the workbench. The upgrade slots
 * go through CellUpgradeHandler, which asks currentCellUpgrades for the cell's upgrade inventory
 * on every call, so swapping the cell changes what those slots hold without rebuilding the menu.
 * Partition edits go to static ItemEssentiaCell helpers on the workbench's cell stack, then mark
 * the workbench changed. Without a workbench (the two-argument and network constructors), a local
 * one-slot handler fills slot 0 and the partition methods return early.
 */
package garlebex.common.container;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.definitions.AEItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import garlebex.common.integration.tc.TCReflection;
import garlebex.common.items.ItemEssentiaCell;
import garlebex.common.tiles.TileEssentiaCellWorkbench;
import garlebex.init.ModMenuTypes;

public class ContainerEssentiaCellWorkbench extends AbstractContainerMenu {

    /**
     * Menu slot indices: 0 is the cell, 1-27 the main inventory, 28-36 the hotbar and 37-39 the
     * upgrades; end values are exclusive bounds, as moveItemStackTo expects.
     */
    public static final int SLOT_CELL = 0;
    private static final int PLAYER_INV_START = 1;
    private static final int PLAYER_INV_END = 28;
    private static final int HOTBAR_START = 28;
    private static final int HOTBAR_END = 37;
    private static final int UPGRADE_X = 98;
    private static final int UPGRADE_Y = 8;
    private static final int UPGRADE_COUNT = 3;
    private static final int UPGRADE_START = 37;

    private final TileEssentiaCellWorkbench workbench;
    /**
     * Stands in for the cell inventory when there is no workbench, so slot 0 still exists and
     * every later slot keeps its index.
     */
    private final IItemHandler fallbackCell = new ItemStackHandler(1);

    public ContainerEssentiaCellWorkbench(int id, Inventory inv) {
        this(id, inv, (TileEssentiaCellWorkbench) null);
    }

    public ContainerEssentiaCellWorkbench(int id, Inventory inv, TileEssentiaCellWorkbench workbench) {
        super(ModMenuTypes.ESSENTIA_CELL_WORKBENCH.get(), id);
        this.workbench = workbench;

        IItemHandler cellHandler = workbench != null ? workbench.getCellInventory() : fallbackCell;
        this.addSlot(new SlotItemHandler(cellHandler, SLOT_CELL, 152, 8));

        // Menu slot 1 + r*9 + c maps to inventory index 9 + r*9 + c; for example, row 0 column 0
        // is menu slot 1 and inventory slot 9. The hotbar loop below maps menu slot 28 + c to
        // inventory slot c.
        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 9; ++c) {
                this.addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 167 + r * 18));
            }
        }

        for (int c = 0; c < 9; ++c) {
            this.addSlot(new Slot(inv, c, 8 + c * 18, 225));
        }

        // The three upgrade slots sit at x 98, 116 and 134 and are added last, as menu slots
        // 37-39.
        IItemHandler cellUpgrades = new CellUpgradeHandler(this::currentCellUpgrades);
        for (int i = 0; i < UPGRADE_COUNT; i++) {
            this.addSlot(new SlotItemHandler(cellUpgrades, i, UPGRADE_X + i * 18, UPGRADE_Y) {
                @Override
                public int getMaxStackSize() { return 1; }
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return AEItems.CAPACITY_CARD.is(stack) || AEItems.FUZZY_CARD.is(stack);
                }
                // Marks the workbench changed after an upgrade slot changes, so the block entity
                // is saved along with the edit.
                @Override
                public void setChanged() {
                    super.setChanged();
                    if (workbench != null) {
                        workbench.setChanged();
                    }
                }
            });
        }
    }

    /**
     * Resolves the upgrade inventory of the workbench's cell at call time. It falls back to an
     * empty upgrade inventory when there is no workbench, no cell, or the item is not an
     * ItemEssentiaCell.
     */
    private IUpgradeInventory currentCellUpgrades() {
        if (workbench == null || !workbench.hasCell()) {
            return UpgradeInventories.empty();
        }
        ItemStack cell = workbench.getCell();
        if (cell.getItem() instanceof ItemEssentiaCell cellItem) {
            return cellItem.getUpgrades(cell);
        }
        return UpgradeInventories.empty();
    }

    /**
     * Adapts whatever IUpgradeInventory the supplier returns to the item-handler interface. It
     * holds no items itself, and each call fetches from the supplier again, so it follows cell
     * swaps.
     */
    private static final class CellUpgradeHandler implements IItemHandlerModifiable {
        private final Supplier<IUpgradeInventory> supplier;

        CellUpgradeHandler(Supplier<IUpgradeInventory> supplier) {
            this.supplier = supplier;
        }

        @Override public int getSlots() { return supplier.get().size(); }
        @Override public ItemStack getStackInSlot(int slot) { return supplier.get().getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return supplier.get().insertItem(slot, stack, simulate); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return supplier.get().extractItem(slot, amount, simulate); }
        @Override public int getSlotLimit(int slot) { return supplier.get().getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return supplier.get().isItemValid(slot, stack); }
        /**
         * Writes go straight to the upgrade inventory; a slot index at or beyond its current size
         * is ignored.
         */
        @Override public void setStackInSlot(int slot, ItemStack stack) {
            IUpgradeInventory upgrades = supplier.get();
            if (slot < upgrades.size()) {
                upgrades.setItemDirect(slot, stack);
            }
        }
    }

    /**
     * Ignores the network buffer and builds the menu with no workbench.
     */
    public ContainerEssentiaCellWorkbench(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv);
    }

    public boolean hasCell() {
        return workbench != null && workbench.hasCell();
    }

    public List<ResourceLocation> getPartitionAspects() {
        if (workbench == null || !workbench.hasCell()) return List.of();
        return ItemEssentiaCell.getPartitionAspects(workbench.getCell());
    }

    /**
     * Marks the workbench changed only when the ItemEssentiaCell helper reports a change; the
     * remove and replace methods below follow the same rule.
     */
    public boolean addAspectToPartition(ResourceLocation aspectId) {
        if (workbench == null || !workbench.hasCell()) return false;
        boolean changed = ItemEssentiaCell.addAspectToPartition(workbench.getCell(), aspectId);
        if (changed) workbench.setChanged();
        return changed;
    }

    public boolean removeAspectFromPartition(ResourceLocation aspectId) {
        if (workbench == null || !workbench.hasCell()) return false;
        boolean changed = ItemEssentiaCell.removeAspectFromPartition(workbench.getCell(), aspectId);
        if (changed) workbench.setChanged();
        return changed;
    }

    public boolean replaceAspectInPartition(ResourceLocation from, ResourceLocation to) {
        if (workbench == null || !workbench.hasCell()) return false;
        boolean changed = ItemEssentiaCell.replaceAspectInPartition(workbench.getCell(), from, to);
        if (changed) workbench.setChanged();
        return changed;
    }

    /**
     * Unlike add, remove and replace, this method and partitionToContents mark the workbench
     * changed without checking whether anything changed.
     */
    public void clearPartitioning() {
        if (workbench == null || !workbench.hasCell()) return;
        ItemEssentiaCell.clearPartitioning(workbench.getCell());
        workbench.setChanged();
    }

    public void partitionToContents() {
        if (workbench == null || !workbench.hasCell()) return;
        ItemEssentiaCell.partitionToContents(workbench.getCell());
        workbench.setChanged();
    }

    /**
     * Takes the first entry of the item's aspect array as its aspect and returns its id from
     * TCReflection. Returns null for a null or empty stack, an item that is not an essentia
     * container, or an empty aspect list.
     */
    public static ResourceLocation getAspectFromItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        if (stack.getItem() instanceof IEssentiaContainerItem containerItem) {
            AspectList aspects = containerItem.getAspects(stack);
            if (aspects != null && aspects.size() > 0) {
                Aspect aspect = aspects.getAspects()[0];
                if (aspect != null) return TCReflection.getAspectId(aspect);
            }
        }
        return null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        // Shift-clicking does nothing when the menu has no workbench.
        if (workbench == null || idx < 0 || idx >= this.slots.size()) return ItemStack.EMPTY;

        Slot slot = this.slots.get(idx);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (idx == SLOT_CELL) {
            // The cell goes back into player slots 1-36, filled from the end so the hotbar is
            // tried first.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, UPGRADE_START, true)) return ItemStack.EMPTY;
        } else if (idx < UPGRADE_START) {
            // A cell moves in only while the workbench's cell slot is empty; otherwise the item
            // falls through to the card and aspect checks below.
            if (stack.getItem() instanceof ItemEssentiaCell && workbench.getCell().isEmpty()) {
                if (!this.moveItemStackTo(stack, SLOT_CELL, SLOT_CELL + 1, false)) return ItemStack.EMPTY;
            } else if (AEItems.CAPACITY_CARD.is(stack) || AEItems.FUZZY_CARD.is(stack)) {
                if (!this.moveItemStackTo(stack, UPGRADE_START, UPGRADE_START + UPGRADE_COUNT, false))
                    return ItemStack.EMPTY;
            } else {
                // Any other item is treated as an aspect source. Its aspect is added to the
                // partition, and the original is returned without moving or consuming the stack.
                ResourceLocation aspectId = getAspectFromItem(stack);
                if (aspectId != null && this.addAspectToPartition(aspectId)) {
                    return original;
                }
                return ItemStack.EMPTY;
            }
        } else {
            // Upgrade cards go back to the player's slots, hotbar first.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, UPGRADE_START, true)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a workbench the menu stays open. Otherwise the workbench must be in a level and
        // must still be the block entity at its own position.
        return workbench == null || workbench.hasLevel()
                && player.level().getBlockEntity(workbench.getBlockPos()) == workbench;
    }
}
