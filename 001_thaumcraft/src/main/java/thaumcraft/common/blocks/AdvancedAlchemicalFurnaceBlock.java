/*
 * Core block of the advanced alchemical furnace. It gives the block entity a server-only ticker
 * and feeds it single items, either from a player's hand or from item entities inside the block.
 * Both feeding paths pass one-item copies to the block entity's process method and take the item
 * from the source only when process returns true. Removing the block breaks the whole structure.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Core of the advanced alchemical furnace. Items thrown onto it or used on it are distilled; breaking
 * it takes the whole structure apart.
 */
public class AdvancedAlchemicalFurnaceBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AdvancedAlchemicalFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the opposite of the placing player's horizontal direction, so the front points at
        // them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvancedAlchemicalFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server and only for the matching block entity type; the client gets no
        // ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> AdvancedAlchemicalFurnaceBlockEntity.serverTick(tickLevel, tickPos, tickState, (AdvancedAlchemicalFurnaceBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // An empty hand, or a position without this block entity, falls through to the default
        // interaction.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof AdvancedAlchemicalFurnaceBlockEntity furnace)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server processes. Creative players keep their item, and an item that process
        // refuses stays in the hand.
        if (!level.isClientSide && furnace.process(stack.copyWithCount(1)) && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The client reports success without knowing whether the server took the item.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // One item is taken per call. From a stack of 3, three calls while the entity stays inside
        // consume it, and the last one discards the entity.
        if (!level.isClientSide && entity instanceof ItemEntity item && !item.getItem().isEmpty()
                && level.getBlockEntity(pos) instanceof AdvancedAlchemicalFurnaceBlockEntity furnace
                && furnace.process(item.getItem().copyWithCount(1))) {
            item.getItem().shrink(1);
            if (item.getItem().isEmpty()) {
                item.discard();
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block really changes, and not while the structure reports that it is
        // changing, so the structure's own removals don't start another break.
        if (!state.is(newState.getBlock()) && !AdvancedAlchemicalFurnaceStructure.isChanging()) {
            AdvancedAlchemicalFurnaceStructure.breakFromPart(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
