package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A crystal cluster of the Outer Lands, under its own block entity type.
 */
public final class EldritchCrystalBlockEntity extends CrystalClusterBlockEntity {
    public EldritchCrystalBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_CRYSTAL.get(), pos, state);
    }
}
