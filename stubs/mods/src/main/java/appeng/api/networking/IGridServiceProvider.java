// Stand-in for AE2's IGridServiceProvider: the grid-side implementation of a service, told of node changes.
package appeng.api.networking;

public interface IGridServiceProvider {
    default void onServerEndTick() {
    }

    default void addNode(IGridNode node) {
    }

    default void removeNode(IGridNode node) {
    }
}
