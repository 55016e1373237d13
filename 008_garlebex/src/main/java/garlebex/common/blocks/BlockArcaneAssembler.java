/*
 * Arcane assembler block on the ThEMenuBlock base. It gives a menu provider bound to its tile and
 * takes over memory-card use so the tile handles it. Any other held item goes to the base
 * interaction.
 */
package garlebex.common.blocks;

import appeng.api.implementations.items.IMemoryCard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import garlebex.common.container.ContainerArcaneAssembler;
import garlebex.common.container.SimpleMenuProvider;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModMenuTypes;

/**
 * Arcane assembler: opens its menu, and a memory card used on it links or clears its vis source.
 */
public class BlockArcaneAssembler extends ThEMenuBlock {

    /**
     * Hands the arcane assembler block entity type to the base class.
     */
    public BlockArcaneAssembler(Properties properties) {
        super(properties, ModBlockEntities.ARCANE_ASSEMBLER);
    }

    @Override
    protected MenuProvider menuProvider(BlockEntity be, BlockPos pos) {
        // With no assembler tile at the position, no menu is offered.
        if (!(be instanceof TileArcaneAssembler tile)) {
            return null;
        }
        // The menu title is the block's name, and each opening builds a new container around the
        // same tile.
        return new SimpleMenuProvider<>(this.getName(), ModMenuTypes.ARCANE_ASSEMBLER.get(),
                (id, inv) -> new ContainerArcaneAssembler(id, inv, tile));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only a memory card used on a block whose entity is an assembler takes this path;
        // everything else falls through to the base class.
        if (stack.getItem() instanceof IMemoryCard card
                && level.getBlockEntity(pos) instanceof TileArcaneAssembler tile) {
            // Only the server changes the tile's state.
            if (!level.isClientSide()) {
                tile.onMemoryCardActivate(player, card, stack);
            }
            // Both sides report success, so the use is handled here and is not passed on to the
            // base class.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
