/*
 * Block entity holding a three-slot item inventory for the distillation encoder. Slot edits mark
 * the entity changed, and the inventory is written to and read from its saved tag under one key.
 */
package garlebex.common.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import garlebex.init.ModBlockEntities;

/**
 * Distillation pattern encoder: keeps the source item, the blank pattern and the encoded pattern
 * between uses of its menu.
 */
public class TileDistillationPatternEncoder extends BlockEntity {

    /**
     * The key under which the serialized inventory sits in the block entity tag.
     */
    private static final String NBT_KEY_INVENTORY = "Inventory";

    /** Slot 0 source item, 1 blank pattern, 2 encoded pattern. */
    public final ItemStackHandler inventory = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            // Without marking the outer block entity changed, slot edits could be lost when the
            // chunk is saved.
            TileDistillationPatternEncoder.this.setChanged();
        }
    };

    public TileDistillationPatternEncoder(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISTILLATION_ENCODER.get(), pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The base data is written first, then the inventory as a nested compound.
        tag.put(NBT_KEY_INVENTORY, this.inventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key leaves the slots as they were, so a freshly placed encoder starts
        // empty.
        if (tag.contains(NBT_KEY_INVENTORY)) {
            this.inventory.deserializeNBT(registries, tag.getCompound(NBT_KEY_INVENTORY));
        }
    }
}
