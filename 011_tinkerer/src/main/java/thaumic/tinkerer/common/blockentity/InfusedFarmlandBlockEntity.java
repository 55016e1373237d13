package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/**
 * Marks the farmland an infused crop was planted on; it carries no data of its own.
 */
public final class InfusedFarmlandBlockEntity extends BlockEntity {

    public InfusedFarmlandBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.INFUSED_FARMLAND.get(), pos, state);
    }
}
