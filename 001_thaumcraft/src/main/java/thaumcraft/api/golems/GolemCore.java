package thaumcraft.api.golems;

/**
 * The public behavior-core identifiers used by golems.
 */
public enum GolemCore {
    FILL(0),
    EMPTY(1),
    GATHER(2),
    HARVEST(3),
    GUARD(4),
    LIQUID(5),
    ESSENTIA(6),
    LUMBER(7),
    USE(8),
    BUTCHER(9),
    SORTING(10),
    FISH(11);

    /** Numeric identifier of this core. */
    public final int id;

    GolemCore(int id) {
        this.id = id;
    }

    /** Resolves a numeric identifier, returning {@code null} for an unknown value. */
    public static GolemCore byId(int id) {
        for (GolemCore core : values()) {
            if (core.id == id) {
                return core;
            }
        }
        return null;
    }
}
