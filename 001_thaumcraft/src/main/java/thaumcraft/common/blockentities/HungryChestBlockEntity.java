/*
 * Pulls item entities into a 27-slot container on each server tick and otherwise stores them like
 * a plain chest. serverTick gathers the items in a box around the block and hands each one to
 * swallow. swallow pushes a copy through the hopper insertion helper and leaves only the remainder
 * on the entity. Slot contents live in the items list, which the container base class reaches
 * through getItems and setItems and which is written to and read from NBT.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A 27-slot chest that swallows item entities lying on or against it.
 */
public final class HungryChestBlockEntity extends RandomizableContainerBlockEntity {
    private static final int SLOTS = 27;

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public HungryChestBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.HUNGRY_CHEST.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, HungryChestBlockEntity chest) {
        // The box is the block's cube grown 0.1 on every side and then stretched 0.5 up. For a
        // chest at y=10 it spans y 9.9 to 11.6, so it reaches items resting on top or touching a
        // side.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.1D).expandTowards(0.0D, 0.5D, 0.0D))) {
            chest.swallow(item);
        }
    }

    /** Takes as much of the item as fits; the entity is discarded once nothing is left. */
    public boolean swallow(ItemEntity item) {
        if (item.isRemoved() || item.getItem().isEmpty()) {
            return false;
        }
        ItemStack before = item.getItem().copy();
        // A copy goes in so the entity's own stack stays as it was until the remainder is known;
        // no source container or side is given.
        ItemStack rest = HopperBlockEntity.addItem(null, this, item.getItem().copy(), null);
        if (rest.isEmpty()) {
            item.discard();
        } else {
            item.setItem(rest);
        }
        // True when anything was taken: 64 offered with room for 10 leaves 54 and returns true,
        // while a full chest leaves 64 and returns false.
        return rest.getCount() != before.getCount();
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.thaumcraft.hungry_chest");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return ChestMenu.threeRows(id, inventory, this);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh empty list comes first, so slots missing from the tag load as empty instead of
        // keeping old stacks.
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
