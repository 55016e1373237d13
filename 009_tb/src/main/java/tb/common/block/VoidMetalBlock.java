/*
 * Holds no state: a plain block that also answers the Thaumcraft infusion stabiliser check.
 */
package tb.common.block;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import thaumcraft.api.crafting.IInfusionStabiliser;

/**
 * Void metal storage block: blast-proof and an infusion stabiliser.
 */
public class VoidMetalBlock extends Block implements IInfusionStabiliser {
    public VoidMetalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canStabaliseInfusion(Level level, int x, int y, int z) {
        // It stabilises at every position, ignoring the level and the coordinates.
        return true;
    }
}
