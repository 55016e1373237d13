// Stand-in for AE2's IStorageProvider: a node service (a drive) that mounts its stores into the grid's storage.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;
import appeng.me.service.StorageService;

public interface IStorageProvider {
    void mountInventories(IStorageMounts storageMounts);

    /** Tells the grid the provider's stores changed, so they are mounted again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        if (managedNode.getGrid() != null && managedNode.getGrid().getStorageService() instanceof StorageService storage) {
            storage.refreshNode(managedNode.getNode());
        }
    }
}
