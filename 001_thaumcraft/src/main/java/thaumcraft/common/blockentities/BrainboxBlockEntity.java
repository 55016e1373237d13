/*
 * Block entity for a brainbox whose facing comes from the block state's MnemonicMatrixBlock.FACING
 * property and is written into saved data.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.MnemonicMatrixBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class BrainboxBlockEntity extends BlockEntity {
    public BrainboxBlockEntity(BlockPos pos, BlockState state) { super(TCBlockEntityTypes.BRAINBOX.get(), pos, state); }

    public Direction facing() {
        // States without that property fall back to NORTH.
        return getBlockState().hasProperty(MnemonicMatrixBlock.FACING) ? getBlockState().getValue(MnemonicMatrixBlock.FACING) : Direction.NORTH;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Facing is stored as a byte holding the direction's 3D data value.
        tag.putByte("facing", (byte) facing().get3DDataValue());
    }
}
