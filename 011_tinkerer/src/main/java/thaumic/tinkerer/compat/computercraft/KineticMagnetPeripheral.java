/*
 * Exposes an attractor to ComputerCraft as tt_magnet, reading and writing the PULLING property of
 * its block state rather than a block entity field.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;

/**
 * An attractor as computers see it: whether it pulls or repels can be read and set.
 */
public class KineticMagnetPeripheral extends AbstractBlockEntityPeripheral<AttractorBlockEntity> {
    public KineticMagnetPeripheral(AttractorBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_magnet";
    }

    @LuaFunction(mainThread = true)
    public final boolean getPulling() {
        return target.getBlockState().getValue(AttractorBlock.PULLING);
    }

    @LuaFunction(mainThread = true)
    public final void setPulling(boolean pulling) throws LuaException {
        // A block entity not placed in a level has nowhere to write the state, so the call fails
        // as a Lua error.
        if (target.getLevel() == null) {
            throw new LuaException("Attractor is not in a level");
        }
        BlockState state = target.getBlockState();
        // Writes only on a change, so asking for the current mode causes no block update.
        if (state.getValue(AttractorBlock.PULLING) != pulling) {
            target.getLevel().setBlock(target.getBlockPos(), state.setValue(AttractorBlock.PULLING, pulling), Block.UPDATE_ALL);
        }
    }
}
