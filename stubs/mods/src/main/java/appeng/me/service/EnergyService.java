// Stand-in for AE2's EnergyService: a grid's power as one plain store.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;

/**
 * Real AE2 adds up the stored and maximum power of the grid's energy providers, such as
 * controllers and energy cells; this stub keeps one counter, capped at the fixed MAX_STORED,
 * whatever is on the grid.
 */
public class EnergyService implements IEnergyService, IGridServiceProvider {
    /** Power the grid holds without storage blocks (AE2's controller buffer). */
    public static final double MAX_STORED = 1_000_000_000.0;

    private double stored;
    /** Creative energy cells on the grid: while there is one, every draw is met. */
    private int creativeCells;

    @Override
    public void addNode(IGridNode node) {
        if (node.getOwner() instanceof CreativeEnergyCellBlockEntity) {
            creativeCells++;
        }
    }

    @Override
    public void removeNode(IGridNode node) {
        if (node.getOwner() instanceof CreativeEnergyCellBlockEntity) {
            creativeCells--;
        }
    }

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
        if (creativeCells > 0) {
            return amt;
        }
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
        return stored > 0 || creativeCells > 0;
    }
}
