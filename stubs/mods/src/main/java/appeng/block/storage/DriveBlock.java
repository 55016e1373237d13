// Stand-in for AE2's DriveBlock: a cell used on the drive goes into a free bay; used with an empty hand, it gives the last cell back.
package appeng.block.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEBlocks;

public class DriveBlock extends AEBaseEntityBlock {
    public DriveBlock(Properties properties) {
        super(properties, () -> AEBlocks.DRIVE_BE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof DriveBlockEntity drive && (level.isClientSide() || drive.insertCell(stack))) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DriveBlockEntity drive) {
            ItemStack cell = drive.removeLastCell();
            if (!cell.isEmpty() && !player.getInventory().add(cell)) {
                player.drop(cell, false);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
