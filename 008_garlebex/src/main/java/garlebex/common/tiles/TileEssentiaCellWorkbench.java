/*
 * Block entity for a workbench holding a single cell slot that only accepts essentia cell items.
 * The slot's contents are exposed through the handler and convenience getters, saved under one tag
 * key and restored from it.
 */
package garlebex.common.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import garlebex.common.items.ItemEssentiaCell;
import garlebex.init.ModBlockEntities;

/**
 * 源质元件工作台方块实体。
 * 存储一个槽位，用于放入源质存储元件。
 */
public class TileEssentiaCellWorkbench extends BlockEntity {

    /** 元件槽位索引（唯一槽位） */
    public static final int SLOT_CELL = 0;

    private static final String NBT_KEY_CELL_INVENTORY = "CellInventory";

    /** 元件物品存储（1 个槽位，只接受源质存储元件） */
    private final ItemStackHandler cellInventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Empty stacks pass so the slot can always be cleared; any other item must be an
            // essentia cell.
            return stack.isEmpty() || (stack.getItem() instanceof ItemEssentiaCell);
        }

        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            // Marking the block entity changed on every slot edit makes the world save the new
            // contents; without it, insertions could be lost on unload.
            TileEssentiaCellWorkbench.this.setChanged();
        }
    };

    public TileEssentiaCellWorkbench(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ESSENTIA_CELL_WORKBENCH.get(), pos, state);
    }

    /** 获取元件库存 */
    public ItemStackHandler getCellInventory() {
        return this.cellInventory;
    }

    /** 获取槽位中的源质元件 */
    public ItemStack getCell() {
        return this.cellInventory.getStackInSlot(SLOT_CELL);
    }

    /** 槽位中是否有元件 */
    public boolean hasCell() {
        return !this.cellInventory.getStackInSlot(SLOT_CELL).isEmpty();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(NBT_KEY_CELL_INVENTORY, this.cellInventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When the key is absent the handler keeps its current contents, which for a freshly
        // created entity is an empty slot.
        if (tag.contains(NBT_KEY_CELL_INVENTORY)) {
            this.cellInventory.deserializeNBT(registries, tag.getCompound(NBT_KEY_CELL_INVENTORY));
        }
    }
}
