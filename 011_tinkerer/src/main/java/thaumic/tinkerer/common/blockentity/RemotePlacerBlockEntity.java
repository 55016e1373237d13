/*
 * A one-slot block entity that, on a redstone pulse, uses its stored item at an air block 1 to 4
 * blocks ahead of its facing. It does this by driving a reused fake player through the server's
 * game-mode item-use calls. The slot's stack is copied into the fake player's main hand and tried
 * first as a click on the target's near face, then as a plain use. What stays in hand is written
 * back to the slot, and anything else the fake player holds is dropped. Distance is shared with
 * the menu through ContainerData, and slot, distance and camouflage changes are saved and pushed
 * to clients.
 */
package thaumic.tinkerer.common.blockentity;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.block.CamouflageInteraction;
import thaumic.tinkerer.common.block.RemotePlacerBlock;
import thaumic.tinkerer.common.menu.RemotePlacerMenu;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class RemotePlacerBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider,
        CamouflageHolder {
    /**
     * One shared slot array exposes slot 0 on every face.
     */
    private static final int[] SLOT = {0};
    /**
     * A fixed profile gives each fake player created here the same identity.
     */
    private static final GameProfile PROFILE = new GameProfile(
            UUID.fromString("9f7434ac-7dca-4f9a-8c2d-c8e4ba57f42e"),
            "[ThaumicRemotePlacer]"
    );

    private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * Blocks between the placer and its target, kept within 1 to 4 by every setter and by loading.
     */
    private int distance = 1;
    @Nullable private BlockState camouflage;
    /**
     * Cached between pulses and not saved, so it is rebuilt after reloads or when the level
     * changes.
     */
    @Nullable private FakePlayer fakePlayer;
    /**
     * Index 0 mirrors distance for the menu, and writes clamp it, so a value of 9 becomes 4. Other
     * indices read 0 and ignore writes.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? distance : 0;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                distance = Mth.clamp(value, 1, 4);
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    public RemotePlacerBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.REMOTE_PLACER.get(), pos, state);
    }

    public int distance() {
        return distance;
    }

    public ContainerData menuData() {
        return menuData;
    }

    /**
     * Clamps the same way as the menu path, then marks the entity dirty and sends a block update
     * so clients see the new distance.
     */
    public void setDistance(int value) {
        distance = Mth.clamp(value, 1, 4);
        setChangedAndSync();
    }

    public boolean receiveRedstonePulse() {
        // Acts only on the server with a non-empty slot; false tells the caller nothing was used.
        if (!(level instanceof ServerLevel server) || items.getFirst().isEmpty()) {
            return false;
        }
        Direction facing = getBlockState().getValue(RemotePlacerBlock.FACING);
        // For example, facing north with distance 3 targets the block three north of the placer.
        BlockPos target = worldPosition.relative(facing, distance);
        // A non-air target stops the pulse before the fake player is touched.
        if (!server.getBlockState(target).isAir()) {
            return false;
        }

        FakePlayer fake = prepareFake(server, facing, items.getFirst());
        boolean acted = false;
        try {
            // The clicked face is the side of the target that looks back at the placer. For
            // example, facing east gives the west face, normal (-1,0,0), so the hit sits half a
            // block west of the target's centre.
            Direction clickedFace = facing.getOpposite();
            Vec3 location = Vec3.atCenterOf(target).add(Vec3.atLowerCornerOf(clickedFace.getNormal()).scale(0.5));
            BlockHitResult hit = new BlockHitResult(location, clickedFace, target, false);
            acted = fake.gameMode.useItemOn(
                    fake,
                    server,
                    fake.getMainHandItem(),
                    InteractionHand.MAIN_HAND,
                    hit
            ).consumesAction();
            // Falls back to a plain use when the click did not consume the action.
            if (!acted) {
                acted = fake.gameMode.useItem(
                        fake,
                        server,
                        fake.getMainHandItem(),
                        InteractionHand.MAIN_HAND
                ).consumesAction();
            }
        } finally {
            // Runs even if item use throws, so the slot is refreshed from the fake player's hand
            // and the change is saved and synced.
            finishFake(fake);
            setChangedAndSync();
        }
        return acted;
    }

    private FakePlayer prepareFake(ServerLevel server, Direction facing, ItemStack stored) {
        // Reuses the cached fake player unless none exists or it belongs to a different level.
        if (fakePlayer == null || fakePlayer.level() != server) {
            fakePlayer = new FakePlayer(server, PROFILE);
        }
        FakePlayer fake = fakePlayer;
        // Clears anything left over before equipping the new copy.
        fake.getInventory().clearContent();
        // Survival mode means the use consumes items as a player's would.
        fake.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        fake.teleportTo(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
        fake.setYRot(facing.toYRot());
        fake.setYHeadRot(facing.toYRot());
        // Pitch looks straight up (-90) or down (90) for vertical facings, and level otherwise.
        fake.setXRot(facing == Direction.UP ? -90.0F : facing == Direction.DOWN ? 90.0F : 0.0F);
        fake.setHealth(fake.getMaxHealth());
        // A copy is handed over, so the slot changes only when finishFake writes back.
        fake.setItemInHand(InteractionHand.MAIN_HAND, stored.copy());
        return fake;
    }

    private void finishFake(FakePlayer fake) {
        ItemStack remaining = fake.getItemInHand(InteractionHand.MAIN_HAND);
        // The remaining hand stack replaces the slot, so placing one block from 64 leaves 63.
        items.set(0, remaining.isEmpty() ? ItemStack.EMPTY : remaining.copy());
        // The selected slot is the main hand already written back; every other non-empty slot is
        // dropped into the world.
        int selected = fake.getInventory().selected;
        for (int slot = 0; slot < fake.getInventory().getContainerSize(); slot++) {
            if (slot != selected) {
                ItemStack extra = fake.getInventory().getItem(slot);
                if (!extra.isEmpty()) {
                    fake.drop(extra.copy(), false);
                }
            }
        }
        // Emptied so the cached fake player carries nothing into the next pulse.
        fake.getInventory().clearContent();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.thaumic_tinkerer.remote_placer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new RemotePlacerMenu(id, inventory, this, menuData);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public boolean isEmpty() {
        return items.getFirst().isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? items.getFirst() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Only slot 0 can yield items, and a sync is sent only when something was actually
        // removed.
        ItemStack result = slot == 0 ? ContainerHelper.removeItem(items, slot, amount) : ItemStack.EMPTY;
        if (!result.isEmpty()) {
            setChangedAndSync();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack without marking the entity dirty or syncing.
        return slot == 0 ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) {
            return;
        }
        // Stores a copy capped at the smaller of 64 and the item's own limit, so a 16-stack item
        // is cut to 16.
        ItemStack copy = stack.copy();
        copy.limitSize(Math.min(getMaxStackSize(), copy.getMaxStackSize()));
        items.set(0, copy);
        setChangedAndSync();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only block items may be inserted, both through the menu and through faces.
        return slot == 0 && stack.getItem() instanceof BlockItem;
    }

    @Override
    public boolean stillValid(Player player) {
        // Usable only while this entity still occupies its position and the player is within 8
        // blocks (64 squared).
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64.0D;
    }

    @Override
    public void clearContent() {
        items.set(0, ItemStack.EMPTY);
        setChangedAndSync();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOT;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Items may be extracted from any side.
        return slot == 0;
    }

    @Nullable
    @Override
    public BlockState camouflage() {
        return camouflage;
    }

    @Override
    public void setCamouflage(@Nullable BlockState state) {
        // Invalid appearances are stored as null, and the host is told whether a camouflage is
        // present.
        camouflage = CamouflageInteraction.isValidAppearance(state) ? state : null;
        CamouflageInteraction.syncHost(this, camouflage != null);
    }

    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Legacy keys are copied to their current names before the current keys are read.
        LegacyNbtMigration.copyInt(tag, "blocks", "Distance");
        LegacyNbtMigration.copyExactCamouflage(tag, "camo", "camoMeta", "Camouflage");
        // Cleared first so a tag with no items leaves the slot empty.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        // A missing Distance defaults to 1, and stored values are clamped, so 7 loads as 4.
        distance = Mth.clamp(
                tag.contains("Distance") ? tag.getInt("Distance") : 1,
                1,
                4
        );
        camouflage = tag.contains("Camouflage") ? NbtUtils.readBlockState(
                registries.lookupOrThrow(Registries.BLOCK),
                tag.getCompound("Camouflage")
        ) : null;
        // Loaded camouflage is checked again so an appearance that is no longer valid is dropped.
        if (!CamouflageInteraction.isValidAppearance(camouflage)) {
            camouflage = null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("Distance", distance);
        if (camouflage != null) {
            tag.put("Camouflage", NbtUtils.writeBlockState(camouflage));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save data goes to clients, so they receive the item, distance and camouflage.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

}
