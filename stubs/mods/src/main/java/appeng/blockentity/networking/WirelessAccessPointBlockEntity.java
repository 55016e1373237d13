// Stand-in for AE2's WirelessAccessPointBlockEntity: the grid's end that wireless items link to, reached within its range.
package appeng.blockentity.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import appeng.blockentity.grid.AENetworkBlockEntity;
import appeng.core.definitions.AEBlocks;

public class WirelessAccessPointBlockEntity extends AENetworkBlockEntity {
    /** How far from the access point a linked wireless item reaches its grid, in blocks. */
    public static final double RANGE = 16.0;

    public WirelessAccessPointBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlocks.WIRELESS_ACCESS_POINT_BE, pos, state);
    }
}
