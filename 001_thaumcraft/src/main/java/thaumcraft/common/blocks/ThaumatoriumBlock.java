/*
 * Lower half of a two-block machine whose block entity holds the catalyst and runs the crafting,
 * with the upper half directly above and the two tied together through revert. Using an item first
 * checks it with insertCatalyst on both sides, and the server then commits it. An empty hand opens
 * the menu bound to this block entity. When this block is replaced by a different block, it drops
 * its container contents and turns the upper half back into an alchemical construct. It also pops
 * one construct item of its own, unless the construct is what replaces it.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.menu.ThaumatoriumMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

/**
 * Lower half of the thaumatorium, formed by a wand from two alchemical constructs over a crucible.
 * Items used on it become the catalyst; an empty hand opens the recipe menu. Breaking either half
 * gives back the alchemical constructs.
 */
public class ThaumatoriumBlock extends Block implements EntityBlock {
    /**
     * Defaults to north, and no placement override here changes it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ThaumatoriumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ThaumatoriumBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is handed out only for the thaumatorium's own block entity type; any other type
        // gets null and does not tick through this block.
        if (type != TCBlockEntityTypes.THAUMATORIUM.get()) {
            return null;
        }
        // Client and server get separate tick methods, and the cast relies on the type check
        // above.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> ThaumatoriumBlockEntity.clientTick(tickLevel, tickPos, tickState, (ThaumatoriumBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> ThaumatoriumBlockEntity.serverTick(tickLevel, tickPos, tickState, (ThaumatoriumBlockEntity) blockEntity);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Called with true here as a gate on both client and server, and with false below only on
        // the server; an empty hand, a missing block entity or a refused item passes on to the
        // empty-hand handling.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof ThaumatoriumBlockEntity thaumatorium)
                || !thaumatorium.insertCatalyst(stack, true)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            thaumatorium.insertCatalyst(stack, false);
            // Creative players keep the item; otherwise one item leaves the held stack per use, so
            // a stack of 16 becomes 15.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // sidedSuccess yields SUCCESS on the client and CONSUME on the server, so the hand swings
        // once.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu is opened only on the server, with this position sent along to the client.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ThaumatoriumBlockEntity thaumatorium) {
            player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new ThaumatoriumMenu(id, inventory, thaumatorium),
                    Component.translatable("container.thaumcraft.thaumatorium")), pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when only the state changes, such as the facing, so the machine is not taken
        // apart by rotation.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                Containers.dropContents(level, pos, container);
            }
            // Runs after this position already holds newState, so the upper half's onRemove finds
            // no thaumatorium below it and neither pops a construct nor reverts back.
            revert(level, pos.above(), TCBlocks.THAUMATORIUM_TOP.get());
            // Reverted by the upper half, this half stays as the construct and gives none.
            if (!newState.is(TCBlocks.ALCHEMICAL_CONSTRUCT.get())) {
                // Broken directly, this half yields one construct item while the upper half stays
                // in the world as a construct block.
                popResource(level, pos, new ItemStack(TCBlocks.ALCHEMICAL_CONSTRUCT.get()));
            }
        }
        // The base method removes the block entity, so the container must be emptied before this
        // call.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Turns the other half back into an alchemical construct. */
    static void revert(Level level, BlockPos pos, Block half) {
        // Acts only on the server and only while the position still holds the expected half, so a
        // half that is already gone is left untouched.
        if (!level.isClientSide && level.getBlockState(pos).is(half)) {
            // Replacing the half with UPDATE_ALL fires that half's own onRemove and tells
            // neighbours and clients.
            level.setBlock(pos, TCBlocks.ALCHEMICAL_CONSTRUCT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
