// Stand-in for AE2's IInWorldGridNodeHost: a block entity or part host exposing grid nodes on its sides.
package appeng.api.networking;

import net.minecraft.core.Direction;

import appeng.api.util.AECableType;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);

    default AECableType getCableConnectionType(Direction dir) {
        return AECableType.GLASS;
    }
}
