package thaumcraft.api.golems;

/**
 * The six golem upgrade families.
 */
public enum GolemUpgrade {
    /**
     * Ids match ordinal order from 0 to 5; there is no lookup by id here.
     */
    AIR(0), EARTH(1), FIRE(2), WATER(3), ORDER(4), ENTROPY(5);

    /** Numeric identifier of this upgrade family. */
    public final int id;
    /** Maximum number of stacked upgrades of each family. */
    public static final int MAX_PER_TYPE = 2;

    GolemUpgrade(int id) {
        this.id = id;
    }
}
