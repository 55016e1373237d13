package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The cap of an eldritch obelisk or altar post; it only lets its renderer draw the part.
 */
public final class EldritchCapBlockEntity extends BlockEntity {
    public EldritchCapBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_CAP.get(), pos, state);
    }
}
