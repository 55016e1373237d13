package thaumcraft.api.golems;

import java.util.List;

import thaumcraft.common.entities.golem.GolemType;

/**
 * Public discovery helpers for the golem parts.
 */
public final class GolemApi {
    private GolemApi() {
    }

    /** Immutable list of all body materials, in declaration order. */
    public static List<GolemType> materials() {
        // Each call builds a new list from values(), so callers cannot change the enum data
        // through it.
        return List.of(GolemType.values());
    }

    /** Immutable list of all behavior cores. */
    public static List<GolemCore> cores() {
        return List.of(GolemCore.values());
    }

    /** Immutable list of all upgrade types. */
    public static List<GolemUpgrade> upgrades() {
        return List.of(GolemUpgrade.values());
    }
}
