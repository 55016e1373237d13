// Stand-in for AE2's CreativeEnergyCellBlockEntity: while it is on a grid, the grid's power never runs out (EnergyService).
package appeng.blockentity.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.core.definitions.AEBlocks;

public class CreativeEnergyCellBlockEntity extends AENetworkBlockEntity {
    public CreativeEnergyCellBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlocks.CREATIVE_ENERGY_CELL_BE, pos, state);
    }
}
