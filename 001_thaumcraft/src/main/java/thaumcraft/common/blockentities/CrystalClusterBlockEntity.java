/*
 * Block entity for crystal clusters with no state of its own; the public constructor uses the
 * registered crystal cluster type, while the protected one lets subclasses pass their own type.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

public class CrystalClusterBlockEntity extends BlockEntity {
    public CrystalClusterBlockEntity(BlockPos pos, BlockState state) {
        this(TCBlockEntityTypes.CRYSTAL_CLUSTER.get(), pos, state);
    }

    protected CrystalClusterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
