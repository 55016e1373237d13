/*
 * Defines the brazier block: a column inset two pixels on each side and a full block tall. It has
 * a LIT flag that starts false, and its block entity is ticked only on the server through
 * BrazierBlockEntity.serverTick. This class sets LIT only in the default state.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.BrazierBlockEntity;
import tb.common.registry.TBBlockEntityTypes;

/**
 * A brazier that burns Fire essentia drawn from nearby containers; LIT while it burns.
 */
public class BrazierBlock extends Block implements EntityBlock {
    /**
     * Reuses the standard lit property rather than defining a new one.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Inset two pixels on each horizontal side, from floor to top.
     */
    private static final VoxelShape SHAPE = Block.box(2.0D, 0.0D, 2.0D, 14.0D, 16.0D, 14.0D);

    public BrazierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrazierBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client; the type check makes sure the cast inside the lambda only ever
        // meets a brazier block entity.
        return !level.isClientSide && type == TBBlockEntityTypes.BRAZIER.get()
                ? (l, p, s, be) -> BrazierBlockEntity.serverTick(l, p, s, (BrazierBlockEntity) be)
                : null;
    }
}
