/*
 * Stores a banner's color and optional aspect and carries them between the placed block, the item
 * that places or drops it, and clients. A color of -1 means none; only values 0 to 15 are kept as
 * a color. Each setter and item load marks the entity changed and asks the level to resend it. The
 * update tag is the full saved data, and clients read it back through the same loadAdditional that
 * loads saves.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.BannerBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class BannerBlockEntity extends BlockEntity {
    private int color = -1;
    @Nullable private Aspect aspect;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.BANNER.get(), pos, state);
    }

    public int color() { return this.color; }

    @Nullable public Aspect aspect() { return this.aspect; }

    /**
     * Rotation and wall placement come from the block state, not from stored fields.
     */
    public int rotation() { return getBlockState().getValue(BannerBlock.ROTATION); }

    public boolean onWall() { return getBlockState().getValue(BannerBlock.WALL); }

    public void setColor(int color) {
        // Out-of-range values such as 16 or -5 collapse to -1.
        this.color = color >= 0 && color < 16 ? color : -1;
        setChangedAndSync();
    }

    public void setAspect(@Nullable Aspect aspect) {
        this.aspect = aspect;
        setChangedAndSync();
    }

    public void loadItemData(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The stored byte is taken as it is, and a missing key means no color.
        this.color = tag.contains("color") ? tag.getByte("color") : -1;
        this.aspect = tag.contains("aspect") ? Aspect.get(tag.getString("aspect")) : null;
        setChangedAndSync();
    }

    public void saveItemData(ItemStack stack) {
        // With neither value set the item is left untouched, so an undecorated banner gets no
        // custom data.
        if (this.color < 0 && this.aspect == null) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (this.color >= 0) tag.putByte("color", (byte) this.color);
            if (this.aspect != null) tag.putString("aspect", this.aspect.tag());
        });
    }

    private void setChangedAndSync() {
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // facing and wall copy the block state into the saved data; loading does not read them,
        // since both come from the state again.
        tag.putByte("facing", (byte) rotation());
        // -1 fits in a signed byte, so "no color" round-trips as -1.
        tag.putByte("color", (byte) this.color);
        // A null aspect is written as an empty string, which loading turns back into null.
        tag.putString("aspect", this.aspect == null ? "" : this.aspect.tag());
        tag.putBoolean("wall", onWall());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.color = tag.getByte("color");
        // getByte gives 0 for a missing key, so absence is checked on its own to restore -1.
        if (!tag.contains("color")) this.color = -1;
        this.aspect = tag.contains("aspect") && !tag.getString("aspect").isBlank() ? Aspect.get(tag.getString("aspect")) : null;
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Both the initial chunk tag and later packets arrive here and are applied by
        // loadAdditional.
        loadAdditional(tag, registries);
    }

    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        // A packet without a tag changes nothing.
        if (tag != null) handleUpdateTag(tag, registries);
    }
}
