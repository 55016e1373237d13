package thaumcraft.common.essentia;

import net.minecraft.core.Direction;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

/**
 * An essentia transport that can also say, without changing anything, how much it would give or take.
 */
public interface EssentiaTransport extends IEssentiaTransport {
    /** How much of the offered amount {@link #addEssentia} would take in through the face. */
    default int simulateAddEssentia(Aspect aspect, int amount, Direction face) {
        if (aspect == null || amount <= 0 || !canInputFrom(face)) {
            return 0;
        }
        Aspect held = getEssentiaType(face);
        return held == null || held == aspect || getEssentiaAmount(face) <= 0 ? amount : 0;
    }

    /** Puts essentia in as a container does, without a face; returns what was not taken in. */
    default int addToContainer(Aspect aspect, int amount) {
        return amount - addEssentia(aspect, amount, null);
    }

    /** How much of the requested amount {@link #takeEssentia} would give out through the face. */
    default int simulateTakeEssentia(Aspect aspect, int amount, Direction face) {
        if (aspect == null || amount <= 0 || !canOutputTo(face) || getEssentiaType(face) != aspect) {
            return 0;
        }
        return Math.min(amount, getEssentiaAmount(face));
    }
}
