/*
 * Block entity behind a warp gate: ten one-item pearl slots, plus a lock flag that is saved,
 * synced and exposed to the gate menu through menuData. CelestialPearlItem.target turns the pearl
 * in a slot into a destination. The static teleportPlayer checks the gate at that destination, not
 * this one, before moving the player. Every change to contents or the lock goes through
 * setChangedAndSync, which marks the entity dirty and pushes a block update from the server.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.menu.WarpGateMenu;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Warp gate holding up to ten attuned celestial pearls, each naming another gate to travel to.
 * A locked gate accepts no incoming travellers.
 */
public final class WarpGateBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int SLOTS = 10;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /**
     * Flipped by toggleLocked, written by the menu through menuData, and read by teleportPlayer on
     * the destination gate.
     */
    private boolean locked;

    /**
     * Index 0 carries the lock flag to the menu as 0 or 1.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override public int get(int index) { return index == 0 && locked ? 1 : 0; }
        // Any nonzero value locks and zero unlocks; indexes other than 0 are ignored.
        @Override public void set(int index, int value) { if (index == 0) locked = value != 0; }
        @Override public int getCount() { return 1; }
    };

    public WarpGateBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.WARP_GATE.get(), pos, state);
    }

    public boolean locked() {
        return locked;
    }

    public void toggleLocked() {
        locked = !locked;
        setChangedAndSync();
    }

    /**
     * Sends the player to the gate named by the pearl in the given slot.
     */
    public boolean teleportPlayer(ServerPlayer player, int slot) {
        // When target gives null for the slot's stack, nothing moves and false is returned.
        CelestialPearlItem.Target target = CelestialPearlItem.target(getItem(slot));
        return target != null && teleportPlayer(player, target);
    }

    /**
     * Travel stays within the player's dimension and needs an unlocked warp gate at the target;
     * the player arrives standing on top of it.
     */
    public static boolean teleportPlayer(ServerPlayer player, CelestialPearlItem.Target target) {
        // Each failing check returns false before anything moves: the player must be in a server
        // level, the target must be in that same dimension, and an unlocked warp gate entity must
        // stand at the target position.
        if (!(player.level() instanceof ServerLevel level) || !target.dimension().equals(level.dimension())
                || !(level.getBlockEntity(target.position()) instanceof WarpGateBlockEntity gate) || gate.locked) {
            return false;
        }
        BlockPos arrival = target.position().above();
        // The 0.5 offsets centre the player on the block above the gate, while y is that block's
        // floor, so a gate at 10, 64, -3 lands them at 10.5, 65, -2.5. The empty set makes every
        // coordinate absolute, and the current rotation is kept.
        player.teleportTo(level, arrival.getX() + 0.5D, arrival.getY(), arrival.getZ() + 0.5D, Set.of(),
                player.getYRot(), player.getXRot());
        // A null player means the sound plays for everyone nearby, the traveller included.
        level.playSound(null, arrival, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    @Override public Component getDisplayName() {
        return Component.translatable("container.thaumic_tinkerer.warp_gate");
    }

    @Override public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new WarpGateMenu(id, inventory, this, menuData);
    }

    @Override public int getContainerSize() { return SLOTS; }
    @Override public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < SLOTS ? items.get(slot) : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) setChangedAndSync();
        return result;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SLOTS) {
            // Each slot holds at most one pearl: a stack of 5 is stored as a one-item copy, and
            // the caller's stack is not shrunk here.
            items.set(slot, stack.copyWithCount(Math.min(1, stack.getCount())));
            setChangedAndSync();
        }
    }
    @Override public int getMaxStackSize() { return 1; }
    /**
     * Only attuned pearls name a destination, so only they fit.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        return stack.getItem() instanceof CelestialPearlItem && CelestialPearlItem.isAttuned(stack);
    }
    @Override public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64D;
    }
    @Override public void clearContent() {
        // NonNullList.clear resets all ten slots to EMPTY and keeps the size, which loadAdditional
        // also relies on before reading items.
        items.clear();
        setChangedAndSync();
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key loads as unlocked, since getBoolean gives false for a missing key.
        locked = tag.getBoolean("locked");
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("locked", locked);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    /**
     * The update tag is the full save, so clients get the pearls and the lock together.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
