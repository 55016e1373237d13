/*
 * Runs a client-side animation counter for a node stabilizer. Each client tick the counter steps
 * up toward 37 while an aura node block entity sits directly above and the block has no redstone
 * signal, and steps down toward 0 otherwise. lockStrength reports 2 for a stabilizer block whose
 * advanced() is true and 1 otherwise.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.NodeStabilizerBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class NodeStabilizerBlockEntity extends BlockEntity {
    /**
     * Client-only value kept between 0 and 37; it is not saved, so it restarts at 0.
     */
    private int count;

    public NodeStabilizerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.NODE_STABILIZER.get(), pos, state);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, NodeStabilizerBlockEntity stabilizer) {
        if (!level.isClientSide) {
            return;
        }
        boolean node = level.getBlockEntity(pos.above()) instanceof AuraNodeBlockEntity;
        stabilizer.count = nextAnimationCount(stabilizer.count, node, level.hasNeighborSignal(pos));
    }

    public static int nextAnimationCount(int count, boolean node, boolean powered) {
        // Example: count 36 with a node above and no power gives 37, which then stays at 37.
        // Applying power then lowers it by one per tick until it reaches 0.
        if (node && !powered && count < 37) {
            return count + 1;
        }
        if ((!node || powered) && count > 0) {
            return count - 1;
        }
        return count;
    }

    public int count() {
        return count;
    }

    public int extension() {
        // Returns the same counter as count().
        return count;
    }

    public int lockStrength() {
        return getBlockState().getBlock() instanceof NodeStabilizerBlock block && block.advanced() ? 2 : 1;
    }
}
