/*
 * Holds the mod's server config: a NeoForge ModConfigSpec built by the nested Values class, plus
 * immutable snapshots of its values that the static getters read. The static initializer builds
 * the spec and sets the active snapshot to the spec defaults, so getters answer before any file is
 * loaded. Listeners swap in a fresh snapshot of the live values on loading and reloading, and
 * restore the defaults on unloading, in each case only for events about this spec. A table of
 * retired legacy keys records why old options have no modern counterpart.
 */
package thaumic.tinkerer.common.config;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TTServerConfig {
    /**
     * Keys are legacy dotted option names, some containing a * segment, and values are plain-text
     * reasons. Map.ofEntries yields an unmodifiable map and would fail at class load on a
     * duplicate key.
     */
    public static final Map<String, String> RETIRED_LEGACY_KEYS = Map.ofEntries(
            Map.entry("kami.forceenabled", "KAMI is part of this mod rather than a separate download"),
            Map.entry("tooltipIndicators.enabled", "the modern Thaumonomicon already groups addon research by category"),
            Map.entry("research.easymode.enabled", "owned by Thaumcraft's research_difficulty server option"),
            Map.entry("repairTconTools.enabled", "the Restorer now repairs capability-standard damageable stacks"),
            Map.entry("oreDictMetal.enabled", "modern recipes use data-pack item tags"),
            Map.entry("potions.*.id", "mob effects use namespaced registries"),
            Map.entry("enchantments.id_enchant.*", "enchantments use namespaced data registries"),
            Map.entry("item.kami.*", "numeric item ids no longer exist"),
            Map.entry("block.kami.*", "numeric block ids no longer exist"),
            Map.entry("general.kami.Bedrock dimension id",
                    "replaced by bedrock_dimension_enabled and a ResourceKey"),
            Map.entry("general.kami.dimension.nether.id", "the Nether has a stable ResourceKey"),
            Map.entry("general.kami.dimension.end.id", "the End has a stable ResourceKey"));

    /**
     * The listeners compare each event's spec to this exact instance.
     */
    public static final ModConfigSpec SPEC;
    /**
     * These are the live config handles. In this class they are read only through
     * Snapshot.defaults() and Snapshot.loaded().
     */
    private static final Values VALUES;
    /**
     * Built once from the declared defaults and reused on every unload.
     */
    private static final Snapshot DEFAULTS;

    // Replaced as a whole on config lifecycle events; readers always see an immutable snapshot.
    private static volatile Snapshot active;

    static {
        // VALUES must be assigned before Snapshot.defaults() runs, because defaults() dereferences
        // it. Moving that call above this assignment would hit a null during class initialization.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
        DEFAULTS = Snapshot.defaults();
        // Starting from the defaults means a getter called before loading returns, for example,
        // false for debug commands and 1 for ore density.
        active = DEFAULTS;
    }

    private TTServerConfig() {
    }

    /**
     * Only attaches the three lifecycle listeners; nothing is read from the config here.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(TTServerConfig::onLoading);
        modEventBus.addListener(TTServerConfig::onReloading);
        modEventBus.addListener(TTServerConfig::onUnloading);
    }

    private static void onLoading(ModConfigEvent.Loading event) {
        // These events fire for every mod config on the bus, so the identity check keeps another
        // config's load from replacing this snapshot.
        if (event.getConfig().getSpec() == SPEC) {
            // Every value is read into a new record, which is then published with a single
            // volatile write. A reader therefore sees the whole old set or the whole new set,
            // never a mix.
            active = Snapshot.loaded();
        }
    }

    private static void onReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            active = Snapshot.loaded();
        }
    }

    private static void onUnloading(ModConfigEvent.Unloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            // After an unload the getters report the declared defaults, not the last loaded
            // values.
            active = DEFAULTS;
        }
    }

    /**
     * Each getter reads active once. A caller combining two getters can get values from different
     * snapshots if a reload lands between the calls.
     */
    public static boolean debugCommandsEnabled() {
        return active.debugCommandsEnabled();
    }

    public static boolean modFlightEnabled() {
        return active.modFlightEnabled();
    }

    public static boolean survivalShareTomeRecipeEnabled() {
        return active.survivalShareTomeRecipeEnabled();
    }

    public static boolean imbuedFireEnabled() {
        return active.imbuedFireEnabled();
    }

    public static boolean imbuedFireCakeEnabled() {
        return active.imbuedFireCakeEnabled();
    }

    public static boolean cropsAllowBonemeal() {
        return active.cropsAllowBonemeal();
    }

    public static boolean burningMantleLightEnabled() {
        return active.burningMantleLightEnabled();
    }

    public static boolean showPlacementMirrorBlocks() {
        return active.showPlacementMirrorBlocks();
    }

    public static boolean bedrockDimensionEnabled() {
        return active.bedrockDimensionEnabled();
    }

    public static int bedrockOreDensity() {
        return active.bedrockOreDensity();
    }

    /**
     * Returns the snapshot's unmodifiable copy, so callers cannot alter the configured list.
     */
    public static List<String> bedrockOreBlacklist() {
        return active.bedrockOreBlacklist();
    }

    /**
     * Case matters: contains uses equals, so "orefirestone" does not match "oreFirestone".
     */
    public static boolean isBedrockOreBlacklisted(String legacyOreDictionaryName) {
        // Exact name match, no patterns.
        return bedrockOreBlacklist().contains(legacyOreDictionaryName);
    }

    /**
     * Set.copyOf drops duplicates, so [a, a, b] gives {a, b}. It throws on a null list or a null
     * element, and the returned set is unmodifiable with unspecified iteration order.
     */
    public static Set<String> exactOreBlacklist(List<? extends String> configuredNames) {
        return Set.copyOf(configuredNames);
    }

    /**
     * There is one component per config entry, and defaults() and loaded() fill them positionally.
     * Swapping two adjacent booleans there would still compile but would cross the settings.
     */
    private record Snapshot(
            boolean debugCommandsEnabled,
            boolean modFlightEnabled,
            boolean survivalShareTomeRecipeEnabled,
            boolean imbuedFireEnabled,
            boolean imbuedFireCakeEnabled,
            boolean cropsAllowBonemeal,
            boolean burningMantleLightEnabled,
            boolean showPlacementMirrorBlocks,
            boolean bedrockDimensionEnabled,
            int bedrockOreDensity,
            List<String> bedrockOreBlacklist
    ) {
        /**
         * Copying here keeps the record immutable even when it is built from a mutable list.
         * List.copyOf throws on null elements.
         */
        private Snapshot {
            bedrockOreBlacklist = List.copyOf(bedrockOreBlacklist);
        }

        /**
         * getDefault returns the values given in the define calls without touching any loaded
         * file.
         */
        private static Snapshot defaults() {
            return new Snapshot(
                    VALUES.debugCommandsEnabled.getDefault(),
                    VALUES.modFlightEnabled.getDefault(),
                    VALUES.survivalShareTomeRecipeEnabled.getDefault(),
                    VALUES.imbuedFireEnabled.getDefault(),
                    VALUES.imbuedFireCakeEnabled.getDefault(),
                    VALUES.cropsAllowBonemeal.getDefault(),
                    VALUES.burningMantleLightEnabled.getDefault(),
                    VALUES.showPlacementMirrorBlocks.getDefault(),
                    VALUES.bedrockDimensionEnabled.getDefault(),
                    VALUES.bedrockOreDensity.getDefault(),
                    List.copyOf(VALUES.bedrockOreBlacklist.getDefault()));
        }

        /**
         * get returns the current loaded value. In this class it is called only from the loading
         * and reloading listeners.
         */
        private static Snapshot loaded() {
            return new Snapshot(
                    VALUES.debugCommandsEnabled.get(),
                    VALUES.modFlightEnabled.get(),
                    VALUES.survivalShareTomeRecipeEnabled.get(),
                    VALUES.imbuedFireEnabled.get(),
                    VALUES.imbuedFireCakeEnabled.get(),
                    VALUES.cropsAllowBonemeal.get(),
                    VALUES.burningMantleLightEnabled.get(),
                    VALUES.showPlacementMirrorBlocks.get(),
                    VALUES.bedrockDimensionEnabled.get(),
                    VALUES.bedrockOreDensity.get(),
                    List.copyOf(VALUES.bedrockOreBlacklist.get()));
        }
    }

    /**
     * Declares each entry once, through the builder passed by configure, and keeps the handles
     * that both snapshot factories read.
     */
    private static final class Values {
        private final ModConfigSpec.BooleanValue debugCommandsEnabled;
        private final ModConfigSpec.BooleanValue modFlightEnabled;
        private final ModConfigSpec.BooleanValue survivalShareTomeRecipeEnabled;
        private final ModConfigSpec.BooleanValue imbuedFireEnabled;
        private final ModConfigSpec.BooleanValue imbuedFireCakeEnabled;
        private final ModConfigSpec.BooleanValue cropsAllowBonemeal;
        private final ModConfigSpec.BooleanValue burningMantleLightEnabled;
        private final ModConfigSpec.BooleanValue showPlacementMirrorBlocks;
        private final ModConfigSpec.BooleanValue bedrockDimensionEnabled;
        private final ModConfigSpec.IntValue bedrockOreDensity;
        private final ModConfigSpec.ConfigValue<List<? extends String>> bedrockOreBlacklist;

        private Values(ModConfigSpec.Builder builder) {
            // push and pop nest the keys between them, so the first entry's full path is
            // general.debug_commands_enabled. Each push needs its pop before the next section
            // starts.
            builder.push("general");
            debugCommandsEnabled = builder.comment(
                            "Enables the legacy /setCropTendency and /maxresearch debugging commands.")
                    .define("debug_commands_enabled", false);
            modFlightEnabled = builder.comment("Legacy modFlight.enabled. Enables flight from the Uprising focus and Robes of the Stratosphere.")
                    .define("mod_flight_enabled", true);
            survivalShareTomeRecipeEnabled = builder.comment("Legacy shareTome.survival.enabled. Disables only survival crafting, not existing tomes.")
                    .define("knowledge_sharing_tome_survival_recipe_enabled", true);
            imbuedFireEnabled = builder.comment("Legacy imbuedFire.enabled. Enables elemental fire transmutation and its research/recipes.")
                    .define("imbued_fire_enabled", true);
            imbuedFireCakeEnabled = builder.comment("Legacy imbuedFire.cake.enabled. Allows Aer imbued fire to transmute water into cake.")
                    .define("imbued_fire_cake_enabled", true);
            cropsAllowBonemeal = builder.comment("Legacy cropsAllowBonemeal.enabled. Allows ordinary bone meal on infused crops.")
                    .define("crops_allow_bonemeal", false);
            burningMantleLightEnabled = builder.comment(
                            "Restores the legacy Burning Mantle level-15 carrier light and level-12 trail. "
                                    + "Disabled by default so the armor does not prevent hostile mob spawning.")
                    .define("burning_mantle_light_enabled", false);
            builder.pop();

            builder.push("kami");
            showPlacementMirrorBlocks = builder.comment("Legacy placementMirror.blocks.show. Shows the Worldshaper's Looking Glass phantom preview.")
                    .define("show_worldshaper_preview", true);
            bedrockDimensionEnabled = builder.comment(
                            "Modern replacement for setting the legacy Bedrock dimension id to 0. "
                                    + "Disables portal travel and ore generation.")
                    .define("bedrock_dimension_enabled", true);
            bedrockOreDensity = builder.comment(
                            "Legacy Bedrock Dimension ore density: independently selected vertical ore columns per chunk.")
                    .defineInRange("bedrock_ore_density", 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
            bedrockOreBlacklist = builder.comment(
                            "Legacy OreDictionary names excluded from Bedrock dimension generation (for example oreFirestone).")
                    .defineListAllowEmpty("bedrock_ore_blacklist", List.of("oreFirestone"),
                            () -> "oreFirestone", value -> value instanceof String);
            builder.pop();
        }
    }
}
