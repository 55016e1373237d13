/*
 * Coordinates a two-block table through FACING and RIGHT. partner() maps either half to the other.
 * The left half is the only place a ResearchTableBlockEntity exists, so using either half resolves
 * to it, grants the starter pool and opens its menu on the server. When one half is removed, its
 * container contents spill and the surviving half is replaced with a plain TABLE on the server.
 * Only the server ticks the block entity.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

/**
 * Research table, two blocks wide: the left half (RIGHT false) holds the table's block entity, the
 * right half uses it. Removing either half turns the other back into a plain table.
 */
public class ResearchTableBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * RIGHT true marks the right-hand half of the pair.
     */
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");

    public ResearchTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is a left half facing north.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(RIGHT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RIGHT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The right half gets no block entity, so getBlockEntity at its position returns null and
        // all access goes through partner().
        return state.getValue(RIGHT) ? null : new ResearchTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking happens on the server only. The right half never has a block entity, so only the
        // left half ticks.
        return !level.isClientSide && type == TCBlockEntityTypes.RESEARCH_TABLE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> ResearchTableBlockEntity.serverTick(tickLevel, tickPos, tickState, (ResearchTableBlockEntity) blockEntity)
                : null;
    }

    /** The other half: the right half sits clockwise of the left one. */
    private static BlockPos partner(BlockState state, BlockPos pos) {
        // For example, with FACING=NORTH the clockwise direction is EAST, so the right half sits
        // one block east of the left half, and from the right half the opposite, WEST, leads back.
        Direction toRight = state.getValue(FACING).getClockWise();
        return state.getValue(RIGHT) ? pos.relative(toRight.getOpposite()) : pos.relative(toRight);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Whichever half is clicked, main is the left half's position.
        BlockPos main = state.getValue(RIGHT) ? partner(state, pos) : pos;
        // The result is PASS when the left half's position holds no research table block entity.
        if (!(level.getBlockEntity(main) instanceof ResearchTableBlockEntity table)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The first time a player uses a research table they get its one-time starter pool of primals.
            TCResearchManager.grantResearchTableStarterPool(player);
            // The position is passed with the menu so the client can find the same block entity at
            // the left half.
            player.openMenu(table, main);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            // Only the left half has a container, so removing the right half drops nothing here.
            if (level.getBlockEntity(pos) instanceof Container container) {
                Containers.dropContents(level, pos, container);
            }
            BlockPos other = partner(state, pos);
            // The is(this) check skips the conversion when the partner is already gone or is some
            // other block. By the time onRemove runs, this position already holds newState, so
            // when the converted partner runs this same onRemove it no longer finds a table here,
            // and the chain stops after one step.
            if (!level.isClientSide && level.getBlockState(other).is(this)) {
                // If the partner is the left half, its own onRemove spills its inventory during
                // this conversion.
                level.setBlock(other, TCBlocks.TABLE.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // super runs last so the block entity is still readable for the drops above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
