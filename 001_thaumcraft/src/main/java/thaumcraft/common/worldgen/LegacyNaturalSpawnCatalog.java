/*
 * Holds the natural spawn entries and spawn placement settings for the mod's mobs as two fixed,
 * immutable lists of strings and numbers. Nothing here evaluates a rule: biome selectors, config
 * gates, conditions and predicates are only names and text. Callers read the lists through rules()
 * and placements(), which return the same shared instances each time.
 */
package thaumcraft.common.worldgen;

import java.util.List;

public final class LegacyNaturalSpawnCatalog {
    /**
     * weight, minGroup and maxGroup carry the usual spawn-entry meaning of relative chance and
     * pack size bounds. configGate names a config toggle or "none", and condition is a descriptive
     * tag.
     */
    public record SpawnRule(
            String id,
            String entity,
            String biomeSelector,
            int weight,
            int minGroup,
            int maxGroup,
            String configGate,
            String condition) {
    }

    /**
     * Placement and heightmap name a spawn placement type and a heightmap; predicate is
     * descriptive text whose clauses are joined by "and".
     */
    public record PlacementRule(
            String entity,
            String placement,
            String heightmap,
            String predicate) {
    }

    /**
     * Holds fourteen entries, and an entity may appear more than once; the wisp, for example,
     * appears for the nether, the magical forest and the eerie biome. A selector starting with #
     * names a biome tag, and any other selector names a single biome. Among the four eerie entries
     * alone, the weights 32, 8, 3 and 1 give brainy zombies 32 of every 44.
     */
    private static final List<SpawnRule> RULES = List.of(
            new SpawnRule("global_brainy", "thaumcraft:brainy_zombie", "#thaumcraft:brainy_zombie_spawns",
                    10, 1, 1, "spawnBrainyZombies", "legacy_allowed_biome_with_monsters"),
            new SpawnRule("global_pech", "thaumcraft:pech", "#c:is_magical",
                    10, 1, 1, "spawnPechs", "magical_and_not_tainted"),
            new SpawnRule("nether_fire_bat", "thaumcraft:fire_bat", "#c:is_nether",
                    10, 1, 2, "spawnFireBats", "nether"),
            new SpawnRule("halloween_fire_bat", "thaumcraft:fire_bat", "#thaumcraft:brainy_zombie_spawns",
                    5, 1, 2, "spawnFireBats", "local_date_october_31"),
            new SpawnRule("nether_wisp", "thaumcraft:wisp", "#c:is_nether",
                    5, 1, 1, "spawnWisps", "nether"),
            new SpawnRule("magical_forest_pech", "thaumcraft:pech", "thaumcraft:magical_forest",
                    10, 2, 3, "spawnPechs", "custom_biome_and_guaranteed_worldgen_colony"),
            new SpawnRule("magical_forest_wisp", "thaumcraft:wisp", "thaumcraft:magical_forest",
                    10, 1, 2, "spawnWisps", "custom_biome"),
            new SpawnRule("tainted_land_taintacle", "thaumcraft:taintacle", "thaumcraft:tainted_land",
                    1, 1, 1, "spawnTaintacles", "tainted_soil_or_fibre_variant_zero"),
            new SpawnRule("eerie_brainy", "thaumcraft:brainy_zombie", "thaumcraft:eerie",
                    32, 1, 1, "spawnBrainyZombies", "custom_biome"),
            new SpawnRule("eerie_giant_brainy", "thaumcraft:giant_brainy_zombie", "thaumcraft:eerie",
                    8, 1, 1, "spawnBrainyZombies", "custom_biome"),
            new SpawnRule("eerie_wisp", "thaumcraft:wisp", "thaumcraft:eerie",
                    3, 1, 1, "spawnWisps", "custom_biome"),
            new SpawnRule("eerie_guardian", "thaumcraft:eldritch_guardian", "thaumcraft:eerie",
                    1, 1, 1, "spawnElders", "custom_biome"),
            new SpawnRule("eldritch_inhabited_zombie", "thaumcraft:inhabited_zombie", "thaumcraft:eldritch",
                    1, 1, 1, "none", "custom_dimension_biome"),
            new SpawnRule("eldritch_guardian", "thaumcraft:eldritch_guardian", "thaumcraft:eldritch",
                    1, 1, 1, "none", "custom_dimension_biome"));

    /**
     * Holds eight entries, one per entity type; taint spores have no placement entry here.
     */
    private static final List<PlacementRule> PLACEMENTS = List.of(
            new PlacementRule("thaumcraft:fire_bat", "no_restrictions", "motion_blocking_no_leaves",
                    "raw_brightness<=random(7) and monster_rules"),
            new PlacementRule("thaumcraft:wisp", "no_restrictions", "motion_blocking_no_leaves",
                    "max_8_wisps_within_radius_16 and monster_rules"),
            new PlacementRule("thaumcraft:brainy_zombie", "on_ground", "motion_blocking_no_leaves",
                    "monster_rules"),
            new PlacementRule("thaumcraft:giant_brainy_zombie", "on_ground", "motion_blocking_no_leaves",
                    "monster_rules"),
            new PlacementRule("thaumcraft:inhabited_zombie", "on_ground", "motion_blocking_no_leaves",
                    "no_inhabited_zombie_within_32x16x32 and monster_rules"),
            new PlacementRule("thaumcraft:pech", "on_ground", "motion_blocking_no_leaves",
                    "magical_not_tainted and max_3_within_radius_16 and legacy_entitymob_light_rules"),
            new PlacementRule("thaumcraft:taintacle", "no_restrictions", "motion_blocking_no_leaves",
                    "tainted_biome and exact_surface_variant and no_taintacle_within_24x8x24 and legacy_entitymob_light_rules"),
            new PlacementRule("thaumcraft:eldritch_guardian", "on_ground", "motion_blocking_no_leaves",
                    "no_guardian_within_32x16x32 and unrestricted_light_monster_rules"));

    private LegacyNaturalSpawnCatalog() {
    }

    /**
     * Returns the shared immutable list, so any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public static List<SpawnRule> rules() {
        return RULES;
    }

    public static List<PlacementRule> placements() {
        return PLACEMENTS;
    }
}
