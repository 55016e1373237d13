// Stand-in for AE2's PartHelper: places a part item on the face clicked, in a cable bus beside (or at) it.
package appeng.api.parts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import appeng.block.networking.CableBusBlock;
import appeng.blockentity.networking.CableBusBlockEntity;

public final class PartHelper {
    private PartHelper() {
    }

    public static InteractionResult usePartItem(UseOnContext context) {
        if (!(context.getItemInHand().getItem() instanceof IPartItem<?> partItem)) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        // On a cable bus the part goes on the clicked side; elsewhere into a bus in front, facing the block.
        BlockPos pos = level.getBlockEntity(clicked) instanceof CableBusBlockEntity ? clicked : clicked.relative(face);
        Direction side = pos.equals(clicked) ? face : face.getOpposite();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity)) {
            if (!level.getBlockState(pos).canBeReplaced()) {
                return InteractionResult.FAIL;
            }
            level.setBlock(pos, CableBusBlock.get().defaultBlockState(), 3);
        }
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity bus) || !bus.addPart(partItem.createPart(), side)) {
            return InteractionResult.FAIL;
        }
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
