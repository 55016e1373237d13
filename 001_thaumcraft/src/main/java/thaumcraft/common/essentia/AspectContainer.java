package thaumcraft.common.essentia;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;

/**
 * An essentia transport whose contents are a single {@link AspectTank}, read directly by goggles and golems.
 * The container reads default to the tank's contents.
 */
public interface AspectContainer extends IAspectContainer, EssentiaTransport {
    AspectTank aspectTank();

    @Override
    default AspectList getAspects() {
        AspectTank tank = aspectTank();
        return tank.isEmpty() ? new AspectList() : new AspectList().add(tank.aspect(), tank.amount());
    }

    @Override
    default int containerContains(Aspect aspect) {
        AspectTank tank = aspectTank();
        return aspect != null && aspect == tank.aspect() ? tank.amount() : 0;
    }

    @Override
    default boolean doesContainerContainAmount(Aspect aspect, int amount) {
        return containerContains(aspect) >= amount;
    }

    /** Puts what fits into the tank; returns what did not fit. */
    @Override
    default int addToContainer(Aspect aspect, int amount) {
        return aspect == null || amount <= 0 ? amount : amount - aspectTank().insert(aspect, amount);
    }
}
