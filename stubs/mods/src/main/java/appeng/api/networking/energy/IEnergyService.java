// Stand-in for AE2's IEnergyService: a grid's power store.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridService;

public interface IEnergyService extends IGridService, IEnergySource {
    /** Adds amt AE and returns the part that did not fit. */
    double injectPower(double amt, Actionable mode);

    double getStoredPower();

    double getMaxStoredPower();

    boolean isNetworkPowered();
}
