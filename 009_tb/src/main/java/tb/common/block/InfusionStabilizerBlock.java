/*
 * Plain block that reports itself as an infusion stabiliser at any position, without checking its
 * surroundings.
 */
package tb.common.block;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import thaumcraft.api.crafting.IInfusionStabiliser;

public class InfusionStabilizerBlock extends Block implements IInfusionStabiliser {
    public InfusionStabilizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canStabaliseInfusion(Level level, int x, int y, int z) {
        return true;
    }
}
