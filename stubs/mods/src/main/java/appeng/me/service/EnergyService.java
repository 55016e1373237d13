// Stand-in for AE2's EnergyService: a grid's power as one plain store.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

public class EnergyService implements IEnergyService {
    /** Power the grid holds without storage blocks (AE2's controller buffer). */
    public static final double MAX_STORED = 1_000_000_000.0;

    private double stored;

    @Override
    public double injectPower(double amt, Actionable mode) {
        double accepted = Math.min(amt, MAX_STORED - stored);
        if (mode == Actionable.MODULATE) {
            stored += accepted;
        }
        return amt - accepted;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier) {
        double need = usePowerMultiplier.multiply(amt);
        double taken = Math.min(need, stored);
        if (mode == Actionable.MODULATE) {
            stored -= taken;
        }
        return usePowerMultiplier.divide(taken);
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public double getMaxStoredPower() {
        return MAX_STORED;
    }

    @Override
    public boolean isNetworkPowered() {
        return stored > 0;
    }
}
