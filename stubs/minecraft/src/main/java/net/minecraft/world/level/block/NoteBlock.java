// Stand-in for Minecraft's NoteBlock: a block tuned by a player's use (note 0-24) that plays its note, with the instrument of the block below, on use or a hit; NeoForge's NoteBlockEvent.Play goes out first and may stop it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.phys.BlockHitResult;

public class NoteBlock extends Block {
    public static final EnumProperty<NoteBlockInstrument> INSTRUMENT = BlockStateProperties.NOTEBLOCK_INSTRUMENT;
    public static final IntegerProperty NOTE = BlockStateProperties.NOTE;

    public NoteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(INSTRUMENT, NoteBlockInstrument.HARP).setValue(NOTE, 0));
    }

    /** Note 0..24 as a pitch factor; note 12 plays at 1.0, each 12 notes doubles it. */
    public static float getPitchFromNote(int note) {
        return (float) Math.pow(2.0, (note - 12) / 12.0);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(INSTRUMENT, NOTE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(INSTRUMENT, context.getLevel().getBlockState(context.getClickedPos().below()).instrument());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return direction == Direction.DOWN ? state.setValue(INSTRUMENT, neighborState.instrument()) : state;
    }

    /** A use tunes the block one note up and plays it. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        state = state.setValue(NOTE, (state.getValue(NOTE) + 1) % 25);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        playNote(state, level, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (!level.isClientSide) {
            playNote(state, level, pos);
        }
    }

    /** Only a block with air above sounds; NeoForge's play event goes out first (sounds are not heard here). */
    private static void playNote(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockState(pos.above()).isAir()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.NoteBlockEvent.Play(
                    level, pos, state, state.getValue(NOTE), state.getValue(INSTRUMENT)));
        }
    }
}
