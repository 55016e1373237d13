// Stand-in for AE2's WirelessAccessPointBlock: a linkable item (wireless terminal …) used on it is linked to this access point.
package appeng.block.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import appeng.api.features.GridLinkables;
import appeng.api.features.IGridLinkableHandler;
import appeng.block.AEBaseEntityBlock;
import appeng.core.definitions.AEBlocks;

public class WirelessAccessPointBlock extends AEBaseEntityBlock {
    public WirelessAccessPointBlock(Properties properties) {
        super(properties, () -> AEBlocks.WIRELESS_ACCESS_POINT_BE);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        IGridLinkableHandler handler = GridLinkables.get(stack.getItem());
        if (handler == null || !handler.canLink(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            handler.link(stack, GlobalPos.of(level.dimension(), pos));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }
}
