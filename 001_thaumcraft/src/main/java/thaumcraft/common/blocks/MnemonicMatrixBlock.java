/*
 * Gives a block a horizontal FACING property that is fixed when the block is placed, and attaches
 * a BrainboxBlockEntity to it. The class only supplies the facing and the block entity: it has no
 * ticker and no use handling.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import thaumcraft.common.blockentities.BrainboxBlockEntity;

/**
 * Mnemonic matrix: faced toward a thaumatorium it lets that thaumatorium remember more recipes.
 */
public class MnemonicMatrixBlock extends Block implements EntityBlock {
    /**
     * Only the four horizontal directions are allowed, so the matrix can never face up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public MnemonicMatrixBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH only matters for states that are not created through getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the setValue calls in the constructor and at
        // placement would throw because the property would not belong to the state definition.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer is looking. A player looking east places a
        // matrix with FACING=EAST, so it points away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrainboxBlockEntity(pos, state);
    }
}
