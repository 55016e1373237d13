package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Marks a warded glass block, so nearby glass can be found by its block entity.
 */
public final class WardedGlassBlockEntity extends net.minecraft.world.level.block.entity.BlockEntity {
    public WardedGlassBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.WARDED_GLASS.get(), pos, state);
    }
}
