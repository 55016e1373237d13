package thaumcraft.api.aspects;

/** Something that holds aspects and lets others add or take them. */
public interface IAspectContainer {
    AspectList getAspects();

    void setAspects(AspectList aspects);

    boolean doesContainerAccept(Aspect aspect);

    /** Adds what fits; returns the amount left over. */
    int addToContainer(Aspect aspect, int amount);

    /** Takes the amount only if all of it is held. */
    boolean takeFromContainer(Aspect aspect, int amount);

    boolean doesContainerContainAmount(Aspect aspect, int amount);

    int containerContains(Aspect aspect);

    /** Takes every aspect of the list at once; containers that hold a single aspect refuse. */
    @Deprecated
    default boolean takeFromContainer(AspectList aspects) {
        return false;
    }

    /** Whether the container holds all of the list. */
    @Deprecated
    default boolean doesContainerContain(AspectList aspects) {
        return false;
    }
}
