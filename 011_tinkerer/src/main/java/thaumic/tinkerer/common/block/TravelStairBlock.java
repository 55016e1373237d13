package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stair form of the paving stone of travel, speeding up whoever walks on it like the travel slab.
 */
public final class TravelStairBlock extends StairBlock {

    public TravelStairBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(baseState, properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        TravelSlabBlock.speedUp(level, entity);
        super.stepOn(level, pos, state, entity);
    }
}
