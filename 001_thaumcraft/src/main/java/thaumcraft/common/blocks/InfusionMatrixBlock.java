/*
 * Declares the block whose infusion state and process live in InfusionMatrixBlockEntity. The block
 * entity ticks on both client and server. A wand used on the block starts crafting through
 * craftingStart, but only when the matrix reports itself active and not already crafting. The
 * render shape leaves drawing to a block entity renderer.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Infusion matrix: formed into an altar by a wand; a wand on the active matrix starts infusing the
 * item on the pedestal below.
 */
public class InfusionMatrixBlock extends Block implements EntityBlock {
    public InfusionMatrixBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InfusionMatrixBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check, so tick runs on the client and on the server.
        return type == TCBlockEntityTypes.INFUSION_MATRIX.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> InfusionMatrixBlockEntity.tick(tickLevel, tickPos, tickState, (InfusionMatrixBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any other item, a missing block entity, an inactive matrix or a matrix already crafting
        // falls through to the block's plain use. This means a second wand click during an
        // infusion cannot start another one.
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem)
                || !(level.getBlockEntity(pos) instanceof InfusionMatrixBlockEntity matrix)
                || !matrix.active() || matrix.crafting()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server starts crafting; the client just reports success.
        if (!level.isClientSide) {
            matrix.craftingStart(player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED draws no baked block model, so the look comes entirely from a block
        // entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
