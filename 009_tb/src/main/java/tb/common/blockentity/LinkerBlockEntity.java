/*
 * Links two blocks of the same linker subclass through a wand. On the first click onWandRightClick
 * stores the clicked block's coordinates in the wand's custom data. On the second click it clears
 * them and points the first linker's link at the second. The link and an instability counter are
 * saved with the block and sent to clients through the update tag and packet, while subclasses
 * read link and call moved each time they do their work.
 */
package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.wands.IWandable;

/**
 * A linker paired by wand with a second linker of its kind: the first click parks its position on
 * the wand, the second links the first to the second. Each move it makes raises its instability.
 */
public abstract class LinkerBlockEntity extends BlockEntity implements IWandable {
    /**
     * Ticks between runs of a subclass's work; the node linker acts only on game ticks that are a
     * multiple of this value, which is once a second at 20 ticks per second.
     */
    protected static final int INTERVAL = 20;

    /**
     * Position of the partner linker, or null while unlinked; it is written to the save tag only
     * when set.
     */
    @Nullable
    protected BlockPos link;
    /**
     * The node linker succeeds only when a roll of 0 to 99 is at least this value, so at 100 or
     * more every move fails.
     */
    protected int instability;

    protected LinkerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Nullable
    public BlockPos linkCoord() {
        return this.link;
    }

    public int instability() {
        return this.instability;
    }

    public void setInstabilityForTest(int instability) {
        this.instability = instability;
    }

    /** Counts one move. */
    protected void moved() {
        // setChanged marks the block for saving so the raised count survives a reload.
        this.instability++;
        setChanged();
    }

    @Override
    public InteractionResult onWandRightClick(Level world, ItemStack wandstack, Player player, BlockPos pos, Direction side) {
        // Works on a copy of the wand's custom data, or on an empty tag when the wand has none;
        // whether linkCoordX is present alone decides whether this is a first or a second click.
        CompoundTag tag = wandstack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("linkCoordX")) {
            // The first click parks this linker's position on the wand.
            CustomData.update(DataComponents.CUSTOM_DATA, wandstack, data -> {
                data.putFloat("linkCoordX", pos.getX());
                data.putFloat("linkCoordY", pos.getY());
                data.putFloat("linkCoordZ", pos.getZ());
            });
            return InteractionResult.SUCCESS;
        }
        // The coordinates were stored as floats; BlockPos.containing floors them, so the whole
        // numbers written on the first click come back unchanged.
        BlockPos first = BlockPos.containing(tag.getFloat("linkCoordX"), tag.getFloat("linkCoordY"), tag.getFloat("linkCoordZ"));
        // The stored coordinates are cleared before the target is checked, so a second click
        // always ends the pairing, even when no link is made.
        CustomData.update(DataComponents.CUSTOM_DATA, wandstack, data -> {
            data.remove("linkCoordX");
            data.remove("linkCoordY");
            data.remove("linkCoordZ");
        });
        // Clicking the same linker twice, or a linker of a different subclass, makes no link; the
        // exact class match means a node linker pairs only with another node linker.
        if (!first.equals(pos) && world.getBlockEntity(first) instanceof LinkerBlockEntity firstLinker
                && firstLinker.getClass() == getClass()) {
            firstLinker.link = pos.immutable();
            firstLinker.setChanged();
            // Flag 3 notifies neighbours and sends the change to clients, which rebuild the first
            // linker's link from getUpdatePacket.
            world.sendBlockUpdated(first, firstLinker.getBlockState(), firstLinker.getBlockState(), 3);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack onWandRightClick(Level world, ItemStack wandstack, Player player) {
        return wandstack;
    }

    @Override
    public void onUsingWandTick(ItemStack wandstack, Player player, int count) {
    }

    @Override
    public void onWandStoppedUsing(ItemStack wandstack, Level world, Player player, int count) {
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing coordsX means no link was saved; a missing instability entry reads as 0.
        this.link = tag.contains("coordsX") ? new BlockPos(tag.getInt("coordsX"), tag.getInt("coordsY"), tag.getInt("coordsZ")) : null;
        this.instability = tag.getInt("instability");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.link != null) {
            tag.putInt("coordsX", this.link.getX());
            tag.putInt("coordsY", this.link.getY());
            tag.putInt("coordsZ", this.link.getZ());
        }
        tag.putInt("instability", this.instability);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends link and instability to clients when the chunk loads.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
