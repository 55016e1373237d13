/*
 * Hosts an EssentiaCrystallizerBlockEntity with a full six-way FACING, ticking it through
 * clientTick or serverTick depending on the side. FACING is set only by placement and stored in
 * the block state; nothing in this class reads it afterwards.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import thaumcraft.common.blockentities.EssentiaCrystallizerBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia crystallizer: pulls essentia through its facing side and crystallizes it.
 */
public class EssentiaCrystallizerBlock extends Block implements EntityBlock {
    /**
     * Uses all six directions, not just the horizontal ones, so the crystallizer can face up or
     * down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public EssentiaCrystallizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to DOWN, the same facing given by placing it on top of a block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Points back into the clicked block. Clicking the top of a block gives DOWN, and clicking
        // a wall's east face gives WEST.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssentiaCrystallizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check comes first, so a mismatched type returns null on both sides.
        if (type != TCBlockEntityTypes.ESSENTIA_CRYSTALLIZER.get()) {
            return null;
        }
        // Each side gets its own static tick method on the block entity, and the cast holds
        // because the type was checked above.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> EssentiaCrystallizerBlockEntity.clientTick(tickLevel, tickPos, tickState, (EssentiaCrystallizerBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> EssentiaCrystallizerBlockEntity.serverTick(tickLevel, tickPos, tickState, (EssentiaCrystallizerBlockEntity) blockEntity);
    }
}
