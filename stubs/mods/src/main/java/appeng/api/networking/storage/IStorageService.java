// Stand-in for AE2's IStorageService: a grid's storage, the union of what is mounted on it.
package appeng.api.networking.storage;

import appeng.api.networking.IGridService;
import appeng.api.storage.MEStorage;

public interface IStorageService extends IGridService {
    MEStorage getInventory();

    /** Adds a store to the grid's inventory (drives, storage buses). */
    void mount(MEStorage storage);

    void unmount(MEStorage storage);
}
