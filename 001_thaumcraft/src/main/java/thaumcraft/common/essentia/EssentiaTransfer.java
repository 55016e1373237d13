package thaumcraft.common.essentia;

import net.minecraft.core.Direction;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

/**
 * Moves essentia from one transport to a neighbouring one.
 */
public final class EssentiaTransfer {
    private EssentiaTransfer() {
    }

    /**
     * Takes up to {@code amount} of the aspect out of the source's face and adds it through the target's face.
     * Only what the target accepts is taken; anything the target then refuses goes back to the source.
     *
     * @return the amount that arrived in the target
     */
    public static int move(IEssentiaTransport source, Direction sourceFace, IEssentiaTransport target,
            Direction targetFace, Aspect aspect, int amount) {
        if (source == null || target == null || source == target || aspect == null || amount <= 0) {
            return 0;
        }
        int offered = source instanceof EssentiaTransport simulated
                ? simulated.simulateTakeEssentia(aspect, amount, sourceFace) : amount;
        int wanted = target instanceof EssentiaTransport simulated
                ? simulated.simulateAddEssentia(aspect, offered, targetFace) : offered;
        if (wanted <= 0) {
            return 0;
        }
        int taken = source.takeEssentia(aspect, wanted, sourceFace);
        if (taken <= 0) {
            return 0;
        }
        int added = target.addEssentia(aspect, taken, targetFace);
        if (added < taken) {
            source.addEssentia(aspect, taken - added, sourceFace);
        }
        return Math.max(0, added);
    }
}
