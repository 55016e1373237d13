package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.ArcaneBoreBaseBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The base under an arcane bore. Its orientation (re-aimed with a wand) is the side the bore's
 * output goes out of, and it draws entropy essentia from sources nearby for the bore's speed.
 */
public final class ArcaneBoreBaseBlockEntity extends BlockEntity {
    private static final int SOURCE_RANGE = 8;

    private Direction orientation;

    public ArcaneBoreBaseBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_BORE_BASE.get(), pos, state);
        orientation = state.getValue(ArcaneBoreBaseBlock.FACING);
    }

    public Direction orientation() {
        return orientation;
    }

    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** Takes one entropy essentia from a jar or mirror nearby; false when none could be had. */
    public boolean drawEssentia() {
        return EssentiaHandler.drainEssentia(this, Aspect.ENTROPY, null, SOURCE_RANGE);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("orientation")) {
            orientation = Direction.from3DDataValue(tag.getByte("orientation"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByte("orientation", (byte) orientation.get3DDataValue());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
