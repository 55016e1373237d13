// Stand-in for AE2's IGrid: a network of joined nodes and the services it offers.
package appeng.api.networking;

import java.util.Set;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    /** The grid's instance of a registered service, or null when the class is no service. */
    <T extends IGridService> T getService(Class<T> serviceClass);

    Set<IGridNode> getNodes();

    default IEnergyService getEnergyService() {
        return getService(IEnergyService.class);
    }

    default IStorageService getStorageService() {
        return getService(IStorageService.class);
    }
}
