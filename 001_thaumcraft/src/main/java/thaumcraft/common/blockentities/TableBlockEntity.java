/*
 * A block entity with no state or behaviour of its own. It only binds the table block entity type
 * to a position.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

public final class TableBlockEntity extends BlockEntity {
    public TableBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.TABLE.get(), pos, state);
    }
}
