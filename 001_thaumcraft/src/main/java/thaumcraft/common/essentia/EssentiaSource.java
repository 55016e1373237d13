package thaumcraft.common.essentia;

import thaumcraft.api.aspects.IAspectContainer;

/**
 * A container that nearby consumers (infusion matrix, mirrors, braziers) may drain one unit at a time through
 * {@link EssentiaHandler#drainEssentia}.
 */
public interface EssentiaSource extends IAspectContainer {
}
