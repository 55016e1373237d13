/*
 * Slab form of the infusion stabiliser. It keeps vanilla slab placement and states while answering
 * every stabilisation query with true.
 */
package tb.common.block;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import thaumcraft.api.crafting.IInfusionStabiliser;

public final class InfusionStabilizerSlabBlock extends SlabBlock implements IInfusionStabiliser {
    public InfusionStabilizerSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canStabaliseInfusion(Level world, int x, int y, int z) {
        return true;
    }
}
