/*
 * The fetter exists as two block instances, one idle and one active. neighborChanged swaps between
 * them to follow redstone power, and active() reports which instance this is.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlocks;

/**
 * A golem standing on the active fetter stops working. Redstone swaps the idle fetter for the
 * active one and back.
 */
public final class GolemFetterBlock extends Block {
    private final boolean active;

    public GolemFetterBlock(boolean active, Properties properties) {
        super(properties);
        this.active = active;
    }

    public boolean active() {
        return active;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        // A swap happens only on a mismatch, so a powered active fetter or an unpowered idle one
        // stays as it is. After a swap the new block's flag matches the power, which stops further
        // swaps.
        if (powered != active) {
            Block other = powered ? TCBlocks.ACTIVE_GOLEM_FETTER.get() : TCBlocks.GOLEM_FETTER.get();
            level.setBlock(pos, other.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
