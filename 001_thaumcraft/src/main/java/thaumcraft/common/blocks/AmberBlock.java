/*
 * A plain block whose only change from the default is how much light it absorbs.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AmberBlock extends Block {

    public AmberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Light passing through loses three levels, so the block dims light rather than passing it
     * whole or blocking it.
     */
    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return 3;
    }
}
