/*
 * Lets ComputerCraft computers drive an animation tablet block entity. Each Lua function runs on
 * the main thread and either reads the target's state or changes it. The setters go through the
 * target's toggle methods, and rotation goes through the block state's FACING property in the
 * level.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.block.AnimationTabletBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;

public final class AnimationTabletPeripheral extends AbstractBlockEntityPeripheral<AnimationTabletBlockEntity> {
    /**
     * Lua rotation numbers are indexes into this list: 0 is north, 1 south, 2 west and 3 east.
     */
    private static final List<Direction> ROTATIONS =
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public AnimationTabletPeripheral(AnimationTabletBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_animationTablet";
    }

    @LuaFunction(mainThread = true)
    public final boolean getRedstone() {
        return target.isRedstoneMode();
    }

    @LuaFunction(mainThread = true)
    public final void setRedstone(boolean enabled) {
        // The target only offers a toggle, so it is flipped only when the current mode differs;
        // setting the value it already has does nothing.
        if (target.isRedstoneMode() != enabled) {
            target.toggleRedstoneMode();
        }
    }

    @LuaFunction(mainThread = true)
    public final boolean getLeftClick() {
        return target.isLeftClick();
    }

    @LuaFunction(mainThread = true)
    public final void setLeftClick(boolean enabled) {
        if (target.isLeftClick() != enabled) {
            target.toggleLeftClick();
        }
    }

    @LuaFunction(mainThread = true)
    public final int getRotation() {
        BlockState state = target.getBlockState();
        // indexOf gives -1 for any facing outside the four listed directions.
        return ROTATIONS.indexOf(state.getValue(AnimationTabletBlock.FACING));
    }

    @LuaFunction(mainThread = true)
    public final void setRotation(double requested) throws LuaException {
        // The cast drops the fraction toward zero, so 2.7 selects 2 (west) and -0.5 becomes 0 and
        // passes the range check.
        int rotation = (int) requested;
        if (rotation < 0 || rotation > 3) {
            throw new LuaException("Invalid value: " + rotation + ".");
        }
        // The level is checked before the block state is rewritten, because setBlock needs it.
        if (target.getLevel() == null) {
            throw new LuaException("Animation Tablet is not in a level");
        }
        BlockState state = target.getBlockState();
        target.getLevel().setBlock(
                target.getBlockPos(),
                state.setValue(AnimationTabletBlock.FACING, ROTATIONS.get(rotation)),
                Block.UPDATE_ALL);
    }

    @LuaFunction(mainThread = true)
    public final boolean hasItem() {
        // Reports whether slot 0 of the tablet holds a stack.
        return !target.getItem(0).isEmpty();
    }

    @LuaFunction(mainThread = true)
    public final boolean trigger() {
        // The check short-circuits, so no swing is attempted when the tablet is not in a level.
        return target.getLevel() != null && target.triggerSwing();
    }
}
