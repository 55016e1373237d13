// Stand-in for AE2's P2PService: finds the tunnel ends of a grid by frequency.
package appeng.me.service;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.parts.p2p.P2PTunnelPart;

public final class P2PService {
    private final IGrid grid;

    private P2PService(IGrid grid) {
        this.grid = grid;
    }

    public static P2PService get(IGrid grid) {
        return grid == null ? null : new P2PService(grid);
    }

    /** The input end on the frequency, or null; frequency 0 is unset. */
    public P2PTunnelPart<?> getInput(short frequency) {
        if (frequency == 0) {
            return null;
        }
        for (IGridNode node : grid.getNodes()) {
            if (node.getOwner() instanceof P2PTunnelPart<?> tunnel && !tunnel.isOutput()
                    && tunnel.getFrequency() == frequency) {
                return tunnel;
            }
        }
        return null;
    }
}
