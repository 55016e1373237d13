// Stand-in for AE2's DriveBlock: a cell used on the drive goes into a free bay (the drive's menu is not stood in).
package appeng.block.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cells.BasicCellInventory;

public class DriveBlock extends AEBaseEntityBlock {
    public DriveBlock(Properties properties) {
        super(properties, () -> AEBlocks.DRIVE_BE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof DriveBlockEntity drive && BasicCellInventory.createInventory(stack, null) != null
                && (level.isClientSide() || drive.insertCell(stack))) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
