/*
 * Defines a two-block infusion pillar made of a lower half and an upper half that share an
 * orientation. Only the lower half renders a model and holds a block entity. When either half is
 * removed on the server and replaced by a different block, both halves drop the altar component
 * each one replaced, and the partner half is cleared. A thread-local flag stops the partner's own
 * removal from dropping items a second time.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.InfusionPillarBlockEntity;
import thaumcraft.common.registry.TCBlocks;

public final class InfusionPillarBlock extends Block implements EntityBlock {
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");
    /**
     * Range 2 to 5, written by altar formation from its corner table.
     */
    public static final IntegerProperty ORIENTATION = IntegerProperty.create("orientation", 2, 5);

    /**
     * Set while one half clears its partner, so the partner's nested onRemove skips the
     * drop-and-clear logic.
     */
    private static final ThreadLocal<Boolean> RESTORING = ThreadLocal.withInitial(() -> false);

    public InfusionPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(UPPER, false).setValue(ORIENTATION, 2));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UPPER, ORIENTATION);
    }

    @Override protected RenderShape getRenderShape(BlockState state) {
        // The upper half is invisible; the lower half's model has to account for the whole pillar.
        return state.getValue(UPPER) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half gets a block entity; the upper half returns null.
        return state.getValue(UPPER) ? null : new InfusionPillarBlockEntity(pos, state);
    }

    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Changes to the same block, such as a property update, pass through without dropping
        // anything.
        if (!state.is(next.getBlock()) && !level.isClientSide && !RESTORING.get()) {
            // Setting the flag before setBlock matters, because removing the partner calls
            // onRemove for it on this thread. Without the flag, the partner would drop its
            // component again and try to clear this half.
            RESTORING.set(true);
            try {
                popResource(level, pos, componentFor(state));
                BlockPos partner = state.getValue(UPPER) ? pos.below() : pos.above();
                BlockState other = level.getBlockState(partner);
                // The partner is handled only if it is this pillar block with the opposite UPPER
                // value, so unrelated blocks above or below are left alone.
                if (other.is(this) && other.getValue(UPPER) != state.getValue(UPPER)) {
                    popResource(level, partner, componentFor(other));
                    level.setBlock(partner, Blocks.AIR.defaultBlockState(), 3);
                }
            } finally {
                // Reset in finally so an exception cannot leave the flag stuck on and disable
                // later drops on this thread.
                RESTORING.set(false);
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }

    private static ItemStack componentFor(BlockState state) {
        // Mirrors formation: the lower half came from arcane stone bricks and the upper half from
        // arcane stone.
        return new ItemStack((state.getValue(UPPER) ? TCBlocks.ARCANE_STONE : TCBlocks.ARCANE_STONE_BRICKS).get());
    }
}
