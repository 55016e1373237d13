// Stand-in for Minecraft's ChestBlock: a chest facing one horizontal way, carrying a chest block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The chest's inventory: its block entity (chests stand single on the stand-in level). */
    public static net.minecraft.world.Container getContainer(ChestBlock block, BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
                                                             boolean ignoreBlocked) {
        // The block, state and ignoreBlocked arguments go unused, so unlike Minecraft a blocked
        // lid (a cat or solid block above) never gives null here.
        return level.getBlockEntity(pos) instanceof net.minecraft.world.Container container ? container : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
