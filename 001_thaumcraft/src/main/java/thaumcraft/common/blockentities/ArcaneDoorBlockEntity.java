/*
 * Binds the arcane door to its registered block entity type and adds no state or behaviour of its
 * own.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

public final class ArcaneDoorBlockEntity extends OwnedBlockEntity {
    public ArcaneDoorBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_DOOR.get(), pos, state);
    }
}
