/*
 * Base for block entities that hold one item in slot 0, exposed as a sided container whose every
 * face reaches that slot. Changes made through removeItem, setItem or clearContent mark the entity
 * dirty and, on the server, send a block update. That update carries the whole saved tag to
 * clients through getUpdateTag and the data packet.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A block entity holding one item in slot 0, saved and synced to clients whole (the renderers
 * draw the item). Subclasses decide which items fit.
 */
abstract class SingleSlotBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * One array shared by all faces and instances, so writing into what getSlotsForFace returns
     * would change it for every one.
     */
    private static final int[] SLOT = {0};

    protected final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);

    protected SingleSlotBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return items.getFirst().isEmpty(); }
    /**
     * Any slot other than 0 reads as empty instead of throwing; the two removal methods likewise
     * return EMPTY for it.
     */
    @Override public ItemStack getItem(int slot) { return slot == 0 ? items.getFirst() : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack result = slot == 0 ? ContainerHelper.removeItem(items, slot, amount) : ItemStack.EMPTY;
        // Syncing only when something was removed avoids a block update for a no-op, such as
        // taking from an empty slot.
        if (!result.isEmpty()) setChangedAndSync();
        return result;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        return slot == 0 ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            // A copy capped at getMaxStackSize is stored: setting a stack of 16 keeps one item and
            // leaves the caller's stack at 16.
            items.set(0, stack.copyWithCount(Math.min(getMaxStackSize(), stack.getCount())));
            setChangedAndSync();
        }
    }
    @Override public int getMaxStackSize() { return 1; }
    @Override public boolean stillValid(Player player) {
        // 64 is a squared distance, so a player stays valid within 8 blocks of the centre, and
        // only while this same entity still sits there.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64D;
    }
    @Override public void clearContent() {
        items.set(0, ItemStack.EMPTY);
        setChangedAndSync();
    }
    @Override public int[] getSlotsForFace(Direction side) { return SLOT; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Faces insert only into an empty slot, so automation can never replace or stack onto the
        // held item.
        return isEmpty() && canPlaceItem(slot, stack);
    }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == 0; }

    protected void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // loadAllItems leaves slots missing from the tag untouched, and an empty slot is not
        // saved. Without this reset, a reload or client update would keep a stale item.
        items.set(0, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
