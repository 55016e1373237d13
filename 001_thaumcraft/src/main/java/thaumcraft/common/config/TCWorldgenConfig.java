/*
 * Defines the NeoForge config spec for Thaumcraft world generation, retro-generation, biome
 * weights and monster spawning, and offers static getters over it. It also turns the dimension and
 * biome blacklist strings into maps from id to level, and uses them to decide whether a category
 * may generate in a given dimension or biome. The static initializer builds the spec and the value
 * handles together. The getters and checks read the live config each time they are called. The
 * `shouldGenerate` overloads first check the feature's master switch, then the dimension rules.
 * The same parser that checks entries at config time also builds the runtime maps, so an entry the
 * spec accepts is never dropped later.
 */
package thaumcraft.common.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TCWorldgenConfig {
    public static final ModConfigSpec SPEC;
    private static final Values VALUES;

    static {
        // `configure` runs the `Values` constructor against a fresh builder, which defines every
        // entry, and then builds the spec. The left side is the handle holder and the right side
        // is the spec to register, so the getters read from the same spec that is loaded.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Static-only holder; never instantiated.
     */
    private TCWorldgenConfig() {}

    /**
     * Each getter reads the config value at call time instead of caching it in a field.
     */
    public static boolean generateAuraNodes() { return VALUES.generateAuraNodes.getAsBoolean(); }
    public static boolean generateStructures() { return VALUES.generateStructures.getAsBoolean(); }
    public static boolean generateCinnabar() { return VALUES.generateCinnabar.getAsBoolean(); }
    public static boolean generateAmber() { return VALUES.generateAmber.getAsBoolean(); }
    public static boolean generateInfusedStone() { return VALUES.generateInfusedStone.getAsBoolean(); }
    public static boolean generateCrystals() { return VALUES.generateCrystals.getAsBoolean(); }
    public static boolean generateTrees() { return VALUES.generateTrees.getAsBoolean(); }
    public static boolean generateTaint() { return VALUES.generateTaint.getAsBoolean(); }
    public static int nodeRarity() { return VALUES.nodeRarity.get(); }
    public static int specialNodeRarity() { return VALUES.specialNodeRarity.get(); }
    public static int greatwoodHeartRarity() { return VALUES.greatwoodHeartRarity.get(); }
    public static int magicalForestWeight() { return VALUES.magicalForestWeight.get(); }
    public static int taintedLandWeight() { return VALUES.taintedLandWeight.get(); }
    public static int retroChunksPerTick() { return VALUES.retroChunksPerTick.get(); }
    public static boolean spawnBrainyZombies() { return VALUES.spawnBrainyZombies.getAsBoolean(); }
    public static boolean spawnFireBats() { return VALUES.spawnFireBats.getAsBoolean(); }
    public static boolean spawnWisps() { return VALUES.spawnWisps.getAsBoolean(); }
    public static boolean spawnTaintacles() { return VALUES.spawnTaintacles.getAsBoolean(); }
    public static boolean spawnTaintSpores() { return VALUES.spawnTaintSpores.getAsBoolean(); }
    public static boolean spawnPechs() { return VALUES.spawnPechs.getAsBoolean(); }
    public static boolean spawnElders() { return VALUES.spawnElders.getAsBoolean(); }
    public static boolean regenerateAuraNodes() { return VALUES.regenerateAuraNodes.getAsBoolean(); }
    public static boolean regenerateCinnabar() { return VALUES.regenerateCinnabar.getAsBoolean(); }
    public static boolean regenerateAmber() { return VALUES.regenerateAmber.getAsBoolean(); }
    public static boolean regenerateInfusedStone() { return VALUES.regenerateInfusedStone.getAsBoolean(); }
    public static boolean regenerateCrystals() { return VALUES.regenerateCrystals.getAsBoolean(); }
    public static boolean regenerateTrees() { return VALUES.regenerateTrees.getAsBoolean(); }
    public static boolean regenerateStructures() { return VALUES.regenerateStructures.getAsBoolean(); }
    public static int auraNodeVersion() { return VALUES.auraNodeVersion.get(); }
    public static int cinnabarVersion() { return VALUES.cinnabarVersion.get(); }
    public static int amberVersion() { return VALUES.amberVersion.get(); }
    public static int infusedStoneVersion() { return VALUES.infusedStoneVersion.get(); }
    public static int crystalVersion() { return VALUES.crystalVersion.get(); }
    public static int treeVersion() { return VALUES.treeVersion.get(); }
    public static int structureVersion() { return VALUES.structureVersion.get(); }

    /**
     * True as soon as one regenerate switch is on; the `generate_*` master switches,
     * `generate_taint` and the version numbers play no part here.
     */
    public static boolean anyRetroGenerationEnabled() {
        return regenerateAuraNodes() || regenerateCinnabar() || regenerateAmber()
                || regenerateInfusedStone() || regenerateCrystals()
                || regenerateTrees() || regenerateStructures();
    }

    /**
     * Re-parses the whole dimension blacklist on every call. A caller checking many chunks can
     * parse once with `dimensionRules` and use the overloads that take the map.
     */
    public static boolean allowsDimension(ResourceKey<Level> dimension, WorldgenCategory category) {
        return allowsDimension(dimension, category, dimensionRules(VALUES.dimensionBlacklist.get()));
    }

    public static boolean allowsDimension(ResourceKey<Level> dimension, WorldgenCategory category, boolean overworldLike) {
        return allowsDimension(dimension, category, dimensionRules(VALUES.dimensionBlacklist.get()), overworldLike);
    }

    /**
     * The master switch is tested first, so a disabled feature returns false without parsing the
     * blacklist.
     */
    public static boolean shouldGenerate(boolean featureEnabled, ResourceKey<Level> dimension, WorldgenCategory category) {
        return featureEnabled && allowsDimension(dimension, category);
    }

    public static boolean shouldGenerate(
            boolean featureEnabled, ResourceKey<Level> dimension, WorldgenCategory category, boolean overworldLike) {
        return featureEnabled && allowsDimension(dimension, category, overworldLike);
    }

    public static boolean shouldGenerate(
            boolean featureEnabled, ResourceKey<Level> dimension, WorldgenCategory category,
            Map<ResourceLocation, Integer> rules) {
        return featureEnabled && allowsDimension(dimension, category, rules);
    }

    /**
     * Only the vanilla overworld counts as overworld-like on this path. Structures in any other
     * dimension need the overload that takes `overworldLike` explicitly.
     */
    public static boolean allowsDimension(
            ResourceKey<Level> dimension, WorldgenCategory category,
            Map<ResourceLocation, Integer> rules) {
        return allowsDimension(dimension, category, rules, dimension.equals(Level.OVERWORLD));
    }

    /**
     * Level -1 means unlisted. The End always returns false, even with no rules, and Nether aura
     * nodes always return true, whatever their level. Example: with rules {example:dimension=1},
     * ORES and AURA_NODES are allowed (1 is neither 0 nor 2), while TREES and STRUCTURES are
     * blocked (not -1). A level such as 5 behaves like 1.
     */
    public static boolean allowsDimension(
            ResourceKey<Level> dimension, WorldgenCategory category,
            Map<ResourceLocation, Integer> rules, boolean overworldLike) {
        if (dimension.equals(Level.END)) return false;
        if (dimension.equals(Level.NETHER) && category == WorldgenCategory.AURA_NODES) return true;
        // A dimension absent from the map gets -1, which blocks nothing. An explicit entry with
        // level -1 behaves exactly the same.
        int blacklistLevel = rules.getOrDefault(dimension.location(), -1);
        return switch (category) {
            // Ores never generate in the Nether, even when it is unlisted.
            case ORES -> !dimension.equals(Level.NETHER) && blacklistLevel != 0 && blacklistLevel != 2;
            case AURA_NODES -> blacklistLevel != 0 && blacklistLevel != 2;
            // Trees need the dimension to be unlisted, and are also barred from the Nether.
            case TREES -> blacklistLevel == -1 && !dimension.equals(Level.NETHER);
            // Structures need the dimension unlisted and overworld-like, so any blacklist level at
            // all stops them.
            case STRUCTURES -> blacklistLevel == -1 && overworldLike;
        };
    }

    /**
     * Re-parses the biome blacklist on every call, as the dimension check does.
     */
    public static boolean allowsBiome(Holder<Biome> biome, WorldgenCategory category) {
        return allowsBiome(biome, category, biomeRules(VALUES.biomeBlacklist.get()));
    }

    public static boolean allowsBiome(
            Holder<Biome> biome, WorldgenCategory category,
            Map<ResourceLocation, Integer> rules) {
        // Aura nodes and structures are never filtered by biome.
        if (category != WorldgenCategory.ORES && category != WorldgenCategory.TREES) return true;
        // A holder with no registry key gives a null id and is treated as unlisted, so nothing is
        // blocked for it.
        ResourceLocation id = biome.unwrapKey().map(ResourceKey::location).orElse(null);
        int blacklistLevel = id == null ? -1 : rules.getOrDefault(id, -1);
        // Example: biome level 1 allows ores but blocks trees, and level 0 or 2 blocks both.
        return category == WorldgenCategory.ORES
                ? blacklistLevel != 0 && blacklistLevel != 2
                : blacklistLevel == -1;
    }

    /**
     * Entries that fail to parse are skipped silently. For a repeated biome id the later entry
     * wins, because `put` overwrites. `Map.copyOf` returns an unmodifiable map.
     */
    public static Map<ResourceLocation, Integer> biomeRules(List<?> entries) {
        Map<ResourceLocation, Integer> result = new HashMap<>();
        for (Object entry : entries) {
            ResourceRule rule = parseResourceRule(entry, false);
            if (rule != null) result.put(rule.location(), rule.level());
        }
        return Map.copyOf(result);
    }

    /**
     * Same as the biome version, but numeric aliases and the ':' separator fallback are accepted
     * through `parseDimensionRule`.
     */
    public static Map<ResourceLocation, Integer> dimensionRules(List<?> entries) {
        Map<ResourceLocation, Integer> result = new HashMap<>();
        for (Object entry : entries) {
            DimensionRule rule = parseDimensionRule(entry);
            if (rule != null) result.put(rule.dimension(), rule.level());
        }
        return Map.copyOf(result);
    }

    /**
     * Public so that the config validator and runtime parsing share one definition; returns null
     * for any entry that cannot be parsed.
     */
    public static DimensionRule parseDimensionRule(Object value) {
        ResourceRule rule = parseResourceRule(value, true);
        return rule == null ? null : new DimensionRule(rule.location(), rule.level());
    }

    /**
     * Parses "name=level" at the last '='. For dimensions with no '=', it falls back to the last
     * ':'. So "-1:2" becomes Nether at level 2, and "minecraft:the_nether:1" becomes the_nether at
     * level 1. A bare "minecraft:the_nether" splits to the name "minecraft" and the level
     * "the_nether", fails the integer parse and is rejected.
     */
    private static ResourceRule parseResourceRule(Object value, boolean dimensionAliases) {
        // Non-string list elements are rejected rather than converted.
        if (!(value instanceof String text)) return null;
        String trimmed = text.trim();
        int separator = trimmed.lastIndexOf('=');
        if (separator < 0 && dimensionAliases) separator = trimmed.lastIndexOf(':');
        // Rejects a missing separator, an empty name (separator at index 0) or an empty level
        // (separator at the last character).
        if (separator <= 0 || separator == trimmed.length() - 1) return null;
        try {
            String name = trimmed.substring(0, separator).trim();
            ResourceLocation location = dimensionAliases
                    ? legacyDimensionAlias(name)
                    : ResourceLocation.tryParse(name);
            // Negative values parse, so "x=-1" is stored but acts as unlisted. A non-integer or
            // overflowing level throws `NumberFormatException`, which is caught below and reported
            // as null.
            int level = Integer.parseInt(trimmed.substring(separator + 1).trim());
            return location == null ? null : new ResourceRule(location, level);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Maps the numeric dimension ids "-1", "0" and "1" to Nether, Overworld and End, and parses
     * any other name as a resource location.
     */
    private static ResourceLocation legacyDimensionAlias(String value) {
        return switch (value) {
            case "-1" -> Level.NETHER.location();
            case "0" -> Level.OVERWORLD.location();
            case "1" -> Level.END.location();
            default -> ResourceLocation.tryParse(value);
        };
    }

    /**
     * The categories that select a row in the dimension and biome rule tables.
     */
    public enum WorldgenCategory { ORES, AURA_NODES, TREES, STRUCTURES }

    /**
     * A parsed dimension blacklist entry, as returned by `parseDimensionRule`.
     */
    public record DimensionRule(ResourceLocation dimension, int level) {}

    /**
     * The internal pair shared by biome and dimension parsing before it is wrapped or stored.
     */
    private record ResourceRule(ResourceLocation location, int level) {}

    /**
     * Holds the handle for each config entry. It is created once in the static initializer, and
     * the getters read through it.
     */
    private static final class Values {
        private final ModConfigSpec.BooleanValue generateAuraNodes;
        private final ModConfigSpec.BooleanValue generateStructures;
        private final ModConfigSpec.BooleanValue generateCinnabar;
        private final ModConfigSpec.BooleanValue generateAmber;
        private final ModConfigSpec.BooleanValue generateInfusedStone;
        private final ModConfigSpec.BooleanValue generateCrystals;
        private final ModConfigSpec.BooleanValue generateTrees;
        private final ModConfigSpec.BooleanValue generateTaint;
        private final ModConfigSpec.ConfigValue<List<? extends String>> dimensionBlacklist;
        private final ModConfigSpec.ConfigValue<List<? extends String>> biomeBlacklist;
        private final ModConfigSpec.IntValue nodeRarity;
        private final ModConfigSpec.IntValue specialNodeRarity;
        private final ModConfigSpec.IntValue greatwoodHeartRarity;
        private final ModConfigSpec.IntValue magicalForestWeight;
        private final ModConfigSpec.IntValue taintedLandWeight;
        private final ModConfigSpec.IntValue retroChunksPerTick;
        private final ModConfigSpec.BooleanValue regenerateAuraNodes;
        private final ModConfigSpec.BooleanValue regenerateCinnabar;
        private final ModConfigSpec.BooleanValue regenerateAmber;
        private final ModConfigSpec.BooleanValue regenerateInfusedStone;
        private final ModConfigSpec.BooleanValue regenerateCrystals;
        private final ModConfigSpec.BooleanValue regenerateTrees;
        private final ModConfigSpec.BooleanValue regenerateStructures;
        private final ModConfigSpec.IntValue auraNodeVersion;
        private final ModConfigSpec.IntValue cinnabarVersion;
        private final ModConfigSpec.IntValue amberVersion;
        private final ModConfigSpec.IntValue infusedStoneVersion;
        private final ModConfigSpec.IntValue crystalVersion;
        private final ModConfigSpec.IntValue treeVersion;
        private final ModConfigSpec.IntValue structureVersion;
        private final ModConfigSpec.BooleanValue spawnBrainyZombies;
        private final ModConfigSpec.BooleanValue spawnFireBats;
        private final ModConfigSpec.BooleanValue spawnWisps;
        private final ModConfigSpec.BooleanValue spawnTaintacles;
        private final ModConfigSpec.BooleanValue spawnTaintSpores;
        private final ModConfigSpec.BooleanValue spawnPechs;
        private final ModConfigSpec.BooleanValue spawnElders;

        private Values(ModConfigSpec.Builder builder) {
            // Each push opens a section for the keys defined after it and must be matched by a pop
            // before the next section. Otherwise later keys would nest inside this one.
            builder.push("world_generation");
            generateAuraNodes = builder.define("generate_aura_nodes", true);
            generateStructures = builder.define("generate_structures", true);
            generateCinnabar = builder.comment(
                    "Generate red cinnabar (quicksilver) ore. This does not control the six primal infused stones or cave-surface crystals; use their dedicated switches.")
                    .define("generate_cinnibar_ore", true);
            generateAmber = builder.define("generate_amber_ore", true);
            generateInfusedStone = builder.comment(
                    "Generate the six primal infused-stone ore veins. This does not control crystals.")
                    .define("generate_infused_stone", true);
            generateCrystals = builder.comment(
                    "Generate the six primal crystal clusters on exposed cave surfaces. This does not control infused-stone ore veins.")
                    .define("generate_crystals", true);
            generateTrees = builder.define("generate_trees", true);
            generateTaint = builder.define("generate_taint", true);
            // The element validator calls the same parser as `dimensionRules`, so an accepted
            // entry always takes effect. The supplier gives the default text for a newly added
            // list element.
            dimensionBlacklist = builder.comment(
                            "TC4 dimension blacklist entries: dimension=level. Level 0/2 disables all TC worldgen; level 1 permits only ores and aura nodes. Numeric -1/0/1 aliases are accepted.")
                    .defineListAllowEmpty("dimension_blacklist", List.of(), () -> "example:dimension=1",
                            value -> parseDimensionRule(value) != null);
            // Validated without dimension aliases, so "-1=0" or "biome:1" style entries are
            // rejected here.
            biomeBlacklist = builder.comment(
                            "TC4 biome blacklist entries: biome=level. Level 0/2 blocks ores and trees; level 1 permits ores but blocks trees. Aura nodes and structures are unaffected.")
                    .defineListAllowEmpty("biome_blacklist", List.of(), () -> "example:biome=1",
                            value -> parseResourceRule(value, false) != null);
            builder.pop();

            builder.push("biomes");
            // Range 0 to 1000 for each weight, so 0 is a legal value.
            magicalForestWeight = builder.comment(
                            "Rare broad Magical Forest climate-cell weight.")
                    .defineInRange("magical_forest_weight", 1, 0, 1000);
            taintedLandWeight = builder.comment(
                            "More frequent than Magical Forest, but generated as small corruption pockets.")
                    .defineInRange("tainted_land_weight", 4, 0, 1000);
            builder.pop();

            builder.push("world_regeneration");
            // Bounded to 1..64, so at least one chunk is processed whenever retro-generation runs.
            retroChunksPerTick = builder.comment(
                            "Maximum already-generated loaded chunks processed per level tick.")
                    .defineInRange("chunks_per_tick", 2, 1, 64);
            regenerateAuraNodes = builder.define("aura_nodes", false);
            // Each feature's version key is defined right after its switch, inside the
            // world_regeneration section.
            auraNodeVersion = version(builder, "aura_nodes_version");
            regenerateCinnabar = builder.comment(
                            "Retro-generate cinnabar in already-generated chunks. This is not the master generation switch and does not control primal crystals.")
                    .define("cinnibar_ore", false);
            cinnabarVersion = version(builder, "cinnibar_ore_version");
            regenerateAmber = builder.define("amber_ore", false);
            amberVersion = version(builder, "amber_ore_version");
            regenerateInfusedStone = builder.define("infused_stone", false);
            infusedStoneVersion = version(builder, "infused_stone_version");
            regenerateCrystals = builder.define("crystals", false);
            crystalVersion = version(builder, "crystals_version");
            regenerateTrees = builder.define("trees", false);
            treeVersion = version(builder, "trees_version");
            regenerateStructures = builder.comment(
                            "Disabled by default because TC4 structures can replace existing terrain or builds.")
                    .define("structures", false);
            structureVersion = version(builder, "structures_version");
            builder.pop();

            builder.push("monster_spawning");
            // The `spawnBrainyZombies` getter reads the key "spawn_angry_zombies".
            spawnBrainyZombies = builder.define("spawn_angry_zombies", true);
            spawnFireBats = builder.define("spawn_fire_bats", true);
            spawnWisps = builder.define("spawn_wisps", true);
            spawnTaintacles = builder.define("spawn_taintacles", true);
            spawnTaintSpores = builder.define("spawn_taint_spores", true);
            spawnPechs = builder.define("spawn_pechs", true);
            spawnElders = builder.define("spawn_eldercreatures", true);
            builder.pop();

            builder.push("general");
            // Floor of 1 and ceiling of `Integer.MAX_VALUE / 10` for the per-chunk attempt
            // interval.
            nodeRarity = builder.comment("One wild aura-node attempt per this many chunks.")
                    .defineInRange("node_rarity", 36, 1, Integer.MAX_VALUE / 10);
            // Floor of 3; there is no upper bound below `Integer.MAX_VALUE`.
            specialNodeRarity = builder.comment("TC4 node type and compound-aspect rarity.")
                    .defineInRange("special_node_rarity", 18, 3, Integer.MAX_VALUE);
            // Bounded to 2..128.
            greatwoodHeartRarity = builder.comment(
                            "One Brannoc's Majestic Greatwood Node per roughly this many naturally generated, non-spider Greatwoods.")
                    .defineInRange("greatwood_heart_rarity", 12, 2, 128);
            builder.pop();
        }

        /**
         * Defines a separate key under whatever section is currently pushed, with default and
         * minimum 1. All seven version entries share this comment text and range.
         */
        private static ModConfigSpec.IntValue version(ModConfigSpec.Builder builder, String name) {
            return builder.comment("Increase only when this feature should receive one new retro-generation pass.")
                    .defineInRange(name, 1, 1, Integer.MAX_VALUE);
        }
    }
}
