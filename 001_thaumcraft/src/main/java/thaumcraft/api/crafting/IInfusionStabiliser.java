/*
 * Adapts an integer-coordinate stabiliser check to InfusionStabilizer's BlockPos-and-state method.
 * canStabilizeInfusion forwards through the BlockPos overload, which unpacks the position and
 * drops the block state.
 */
package thaumcraft.api.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface IInfusionStabiliser extends InfusionStabilizer {
    boolean canStabaliseInfusion(Level level, int x, int y, int z);

    default boolean canStabaliseInfusion(Level level, BlockPos pos, BlockState state) {
        return canStabaliseInfusion(level, pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    default boolean canStabilizeInfusion(Level level, BlockPos pos, BlockState state) {
        return canStabaliseInfusion(level, pos, state);
    }
}
