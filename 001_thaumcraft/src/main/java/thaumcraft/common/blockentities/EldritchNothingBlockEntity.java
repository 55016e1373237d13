package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Holds nothing; it exists so the void is drawn by its renderer.
 */
public final class EldritchNothingBlockEntity extends BlockEntity {
    public EldritchNothingBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_NOTHING.get(), pos, state);
    }
}
