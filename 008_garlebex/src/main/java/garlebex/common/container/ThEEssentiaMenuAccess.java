/*
 * Gives callers a menu's ME storage and the energy source used when accessing it.
 */
package garlebex.common.container;

import appeng.api.networking.energy.IEnergySource;
import appeng.api.storage.MEStorage;

public interface ThEEssentiaMenuAccess {
    MEStorage thE_getStorage();
    IEnergySource thE_getEnergySource();
}
