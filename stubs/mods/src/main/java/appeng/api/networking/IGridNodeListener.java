// Stand-in for AE2's IGridNodeListener: the owner's callbacks for its node's changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);

    default void onStateChanged(T nodeOwner, IGridNode node, State state) {
    }

    default void onGridChanged(T nodeOwner, IGridNode node) {
    }

    enum State {
        POWER, CHANNEL, GRID_BOOT
    }
}
