// Stand-in for AE2's StorageHelper: storage moves paid for with grid power (1 AE per byte moved).
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    private static double cost(AEKey what, long amount) {
        return (double) amount / what.getType().getAmountPerByte();
    }

    /** The part of amount the available power pays for. */
    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        double need = cost(what, amount);
        if (need <= 0) {
            return amount;
        }
        double available = energy.extractAEPower(need, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        return available >= need ? amount : (long) (available * what.getType().getAmountPerByte());
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long possible = Math.min(affordable(energy, what, amount), inv.insert(what, amount, Actionable.SIMULATE, src));
        if (possible <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(possible, 0);
        }
        long inserted = inv.insert(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower(cost(what, inserted), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return inserted;
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredInsert(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount,
            IActionSource src) {
        return poweredExtraction(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount,
            IActionSource src, Actionable mode) {
        long possible = Math.min(affordable(energy, what, amount), inv.extract(what, amount, Actionable.SIMULATE, src));
        if (possible <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(possible, 0);
        }
        long extracted = inv.extract(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower(cost(what, extracted), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return extracted;
    }
}
