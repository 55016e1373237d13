/*
 * Lets a block state at a position report whether it counts as an infusion stabilizer.
 */
package thaumcraft.api.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface InfusionStabilizer {
    boolean canStabilizeInfusion(Level world, BlockPos pos, BlockState state);
}
