/*
 * Binds the arcane pressure plate's block-entity type to OwnedBlockEntity, which supplies all of
 * its stored data and behaviour. The class adds nothing beyond the type.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Pressure plate entity whose only behaviour comes from OwnedBlockEntity.
 */
public final class ArcanePressurePlateBlockEntity extends OwnedBlockEntity {
    public ArcanePressurePlateBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_PRESSURE_PLATE.get(), pos, state);
    }
}
