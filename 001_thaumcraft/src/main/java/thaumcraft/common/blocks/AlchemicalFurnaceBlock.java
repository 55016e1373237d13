/*
 * Block for a furnace with a lit state and a block entity that ticks on the server only. A held
 * item is offered to the fuel slot when it has a burn time and to the input slot otherwise. The
 * offer runs first as a simulation and then, on the server, for real. An empty hand, or an item
 * that won't fit, leads to the furnace's menu. Neighbour changes ask the block entity to check for
 * bellows again, and removing the block drops whatever its container holds.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity;
import thaumcraft.common.menu.AlchemicalFurnaceMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Alchemical furnace: burns fuel to distil the input item into essentia for the alembics above.
 * Items used on it go into the fuel slot when they burn and into the input slot otherwise; an
 * empty hand opens its menu.
 */
public class AlchemicalFurnaceBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public AlchemicalFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed blocks start unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlchemicalFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return !level.isClientSide && type == TCBlockEntityTypes.ALCHEMICAL_FURNACE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> AlchemicalFurnaceBlockEntity.serverTick(tickLevel, tickPos, tickState, (AlchemicalFurnaceBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof AlchemicalFurnaceBlockEntity furnace)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A positive burn time decides the slot, so any item with a burn time goes to the fuel
        // slot and never to the input slot.
        boolean fuel = AlchemicalFurnaceBlockEntity.fuelTicks(stack) > 0;
        // The true argument only checks for room, which lets the client decide on success without
        // changing the contents.
        boolean fits = fuel ? furnace.insertFuel(stack, true) : furnace.insertInput(stack, true);
        if (!fits) {
            // Passing on lets the game fall back to useWithoutItem for the main hand, which opens
            // the menu.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            if (fuel) {
                // The same call with false does the insert, and only on the server.
                furnace.insertFuel(stack, false);
            } else {
                furnace.insertInput(stack, false);
            }
            if (!player.getAbilities().instabuild) {
                // One item leaves the hand per use; creative players keep theirs.
                stack.shrink(1);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AlchemicalFurnaceBlockEntity furnace) {
            // The menu is built around this furnace's block entity, and the position goes along
            // with the opening request.
            player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new AlchemicalFurnaceMenu(id, inventory, furnace),
                    Component.translatable("container.thaumcraft.alchemical_furnace")), pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A bellows placed or taken away beside it changes how fast it works. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AlchemicalFurnaceBlockEntity furnace) {
            // Runs for any neighbour change on the server and leaves the check itself to
            // refreshBellows.
            furnace.refreshBellows();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Items drop only on a real block change, not on a state change such as LIT toggling, and
        // only if the block entity is a Container.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof Container container) {
            Containers.dropContents(level, pos, container);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
