/*
 * Routes a player's use of the infusion monitor to its tile. A held stack that the tile counts as
 * a Thaumonomicon is placed in it. An empty-handed use takes the book back when sneaking and
 * otherwise prints the tile's description in chat. On the server the tile's tick runs through the
 * block's ticker. The block state carries two boolean properties, and both start false.
 */
package garlebex.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import garlebex.common.tiles.TileInfusionMonitor;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModBlocks;

/**
 * Infusion monitor: a Thaumonomicon used on it is placed inside; an empty hand shows the risk in
 * chat, or takes the book back when sneaking.
 */
public class BlockInfusionMonitor extends ThEBlockBase {

    public BlockInfusionMonitor(Properties properties) {
        super(properties, ModBlockEntities.INFUSION_MONITOR);
        // Both properties must be registered in createBlockStateDefinition before setValue can use
        // them. The default state means no book and no network.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(ModBlocks.BOOK, false).setValue(ModBlocks.NETWORK, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ModBlocks.BOOK, ModBlocks.NETWORK);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Both checks must hold. Any other item, or a position without the monitor tile, falls
        // through to the parent's handling.
        if (TileInfusionMonitor.isThaumonomicon(stack)
                && level.getBlockEntity(pos) instanceof TileInfusionMonitor monitor) {
            monitor.placeBook(player, stack);
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof TileInfusionMonitor monitor)) {
            return InteractionResult.PASS;
        }
        // Sneaking with an empty hand is what tells taking the book apart from showing the risk.
        // Both branches run on each side with the same player.
        if (player.isShiftKeyDown()) {
            monitor.retrieveBook(player);
        } else {
            monitor.showDescriptionInChat(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client, so tick runs only on the server. createTickerHelper
        // gives a ticker only when the requested type is the monitor's registered type, and null
        // otherwise.
        return level.isClientSide() ? null
                : createTickerHelper(type, ModBlockEntities.INFUSION_MONITOR.get(), TileInfusionMonitor::tick);
    }
}
