// Stand-in for ComputerCraft's UpgradeType: the registered kind of a turtle upgrade, here always yielding one instance.
package dan200.computercraft.api.upgrades;

public final class UpgradeType<T> {
    private final T instance;

    private UpgradeType(T instance) {
        this.instance = instance;
    }

    public static <T> UpgradeType<T> simple(T instance) {
        return new UpgradeType<>(instance);
    }

    /** The upgrade a turtle gets when it is fitted with this type. */
    public T create() {
        return instance;
    }
}
