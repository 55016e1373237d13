// Stand-in for Minecraft's DirectionalPlaceContext: a place context without a player (dispensers, worldgen helpers).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Rotation is not overridden, so getRotation gives 0 here, unlike Minecraft, where it follows the
 * given direction.
 */
public class DirectionalPlaceContext extends BlockPlaceContext {
    private final Direction direction;

    public DirectionalPlaceContext(Level level, BlockPos pos, Direction direction, ItemStack stack, Direction face) {
        super(level, null, net.minecraft.world.InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atBottomCenterOf(pos), face, pos, false));
        this.direction = direction;
    }

    @Override
    public BlockPos getClickedPos() {
        return getHitResult().getBlockPos();
    }

    @Override
    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }


    @Override
    public Direction getHorizontalDirection() {
        return direction.getAxis() == Direction.Axis.Y ? Direction.NORTH : direction;
    }
}
