/*
 * Holds at most one item and keeps clients showing the same stack. Every change goes through
 * setChangedAndSync, which marks the entity dirty and sends a block update carrying the full saved
 * data from getUpdateTag. Ordinary container writes through setItem are capped at one item, while
 * setFromInfusion stores a result with its full count.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Infusion pedestal: a single-item container. Infusion reads the items of the pedestals around the
 * matrix and puts its result on the centre one.
 */
public class PedestalBlockEntity extends BlockEntity implements Container {
    private ItemStack stack = ItemStack.EMPTY;

    public PedestalBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.PEDESTAL.get(), pos, state);
    }

    public ItemStack heldStack() {
        // Returns the live stack, not a copy, so changes made to it skip setChangedAndSync.
        return stack;
    }

    /** Puts the infusion result on the pedestal as it is, whatever its count. */
    public void setFromInfusion(ItemStack result) {
        this.stack = result.copy();
        setChangedAndSync();
    }

    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            // Unlike the mana pod, this sends on either side whenever a level is set.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? stack : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Nothing is taken for other slots, for a non-positive amount or from an empty pedestal.
        if (slot != 0 || amount <= 0 || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split takes up to amount from the held stack: asking 5 of a 1-item stack takes that item
        // and leaves the pedestal empty.
        ItemStack removed = stack.split(amount);
        setChangedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        ItemStack old = stack;
        stack = ItemStack.EMPTY;
        setChangedAndSync();
        return old;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) {
            return;
        }
        // A stack of 16 is stored as 1, and an empty stack has count 0 and stays empty.
        this.stack = stack.copyWithCount(Math.min(1, stack.getCount()));
        setChangedAndSync();
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        stack = ItemStack.EMPTY;
        setChangedAndSync();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The held stack goes under "Stack" through InfusionStackCodec in both directions.
        stack = InfusionStackCodec.load(tag.getCompound("Stack"), registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Stack", InfusionStackCodec.save(stack, registries));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
