/*
 * Declares the server-side settings as a NeoForge config spec, grouped into research, gameplay and
 * runic_shielding sections, and exposes them through static getters. Most getters pass the stored
 * value straight through. runicRechargeIntervalTicks converts milliseconds to ticks, and
 * isPortableHoleBlacklisted matches a block state against the configured ids and tags. The spec
 * and its Values holder are built together in the static block at the end of the class, which
 * relies on the default blacklist list already being assigned.
 */
package thaumcraft.common.config;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TCServerConfig {
    public static final ModConfigSpec SPEC;
    private static final Values VALUES;

    private TCServerConfig() {
    }

    public static int researchDifficulty() {
        return VALUES.researchDifficulty.get();
    }

    public static int aspectTotalCap() {
        return VALUES.aspectTotalCap.get();
    }

    public static boolean hardModeNodes() {
        return VALUES.hardModeNodes.get();
    }

    public static boolean wussMode() {
        return VALUES.wussMode.get();
    }

    public static boolean championMobs() {
        return VALUES.championMobs.get();
    }

    public static boolean allowMirrors() {
        return VALUES.allowMirrors.get();
    }

    public static boolean allowCheatSheet() {
        return VALUES.allowCheatSheet.get();
    }

    public static boolean allowWardedStone() {
        return VALUES.allowWardedStone.get();
    }

    public static boolean golemChestInteract() {
        return VALUES.golemChestInteract.get();
    }

    public static int golemDelayTicks() {
        return VALUES.golemDelayTicks.get();
    }

    public static int golemIgnoreDelayMillis() {
        return VALUES.golemIgnoreDelayMillis.get();
    }

    public static boolean taintFromFlux() {
        return VALUES.taintFromFlux.get();
    }

    public static int taintSpreadRate() {
        return VALUES.taintSpreadRate.get();
    }

    /**
     * The default of 2000 ms gives 2000 / 50 = 40 ticks; 525 ms truncates to 10.
     */
    public static int runicRechargeIntervalTicks() {
        // Converts the millisecond setting to whole ticks, never fewer than 10.
        return Math.max(10, VALUES.runicRechargeMillis.get() / 50);
    }

    public static int runicRechargeDelayTicks() {
        return VALUES.runicRechargeDelayTicks.get();
    }

    public static int runicRechargeCost() {
        return VALUES.runicRechargeCost.get();
    }

    public static List<? extends String> portableHoleBlacklist() {
        return VALUES.portableHoleBlacklist.get();
    }

    /**
     * Walks the configured entries in order and returns true at the first match. An entry starting
     * with # is checked as a block tag through state.is; any other entry is compared with the
     * block's registry id. So "#minecraft:doors" matches every block in that tag, while
     * "minecraft:piston" matches only that block. Entries are trimmed first, null or unparseable
     * entries are skipped, and a null state is never blacklisted.
     */
    public static boolean isPortableHoleBlacklisted(BlockState state) {
        if (state == null) return false;
        for (String raw : portableHoleBlacklist()) {
            if (raw == null) continue;
            String value = raw.trim();
            boolean tag = value.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(tag ? value.substring(1) : value);
            if (id == null) continue;
            if (tag ? state.is(TagKey.create(Registries.BLOCK, id))
                    : state.getBlock().builtInRegistryHolder().key().location().equals(id))
                return true;
        }
        return false;
    }

    /**
     * Element validator for the blacklist. It accepts only strings that parse as a resource
     * location once trimmed and stripped of one leading #, so "#minecraft:beds" is checked as
     * minecraft:beds. Non-string elements are rejected. It parses the same way
     * isPortableHoleBlacklisted does, so any entry it accepts can be matched there.
     */
    private static boolean validBlockOrTag(Object value) {
        if (!(value instanceof String text)) return false;
        String trimmed = text.trim();
        if (trimmed.startsWith("#")) trimmed = trimmed.substring(1);
        return ResourceLocation.tryParse(trimmed) != null;
    }

    /**
     * Typed handles for every server entry; the push and pop pairs in the constructor decide which
     * section each key belongs to.
     */
    private static final class Values {
        private final ModConfigSpec.IntValue researchDifficulty;
        private final ModConfigSpec.IntValue aspectTotalCap;
        private final ModConfigSpec.BooleanValue hardModeNodes;
        private final ModConfigSpec.BooleanValue wussMode;
        private final ModConfigSpec.BooleanValue championMobs;
        private final ModConfigSpec.BooleanValue allowMirrors;
        private final ModConfigSpec.BooleanValue allowCheatSheet;
        private final ModConfigSpec.BooleanValue allowWardedStone;
        private final ModConfigSpec.BooleanValue golemChestInteract;
        private final ModConfigSpec.IntValue golemDelayTicks;
        private final ModConfigSpec.IntValue golemIgnoreDelayMillis;
        private final ModConfigSpec.BooleanValue taintFromFlux;
        private final ModConfigSpec.IntValue taintSpreadRate;
        private final ModConfigSpec.IntValue runicRechargeMillis;
        private final ModConfigSpec.IntValue runicRechargeDelayTicks;
        private final ModConfigSpec.IntValue runicRechargeCost;
        private final ModConfigSpec.ConfigValue<List<? extends String>> portableHoleBlacklist;

        private Values(ModConfigSpec.Builder builder) {
            // Keys in this section resolve as research.research_difficulty and
            // research.aspect_total_cap.
            builder.push("research");
            // Only -1, 0 and 1 are accepted, with 0 as the default.
            researchDifficulty = builder
                    .comment("TC4 research difficulty: -1 easy/direct purchase, 0 normal, 1 hard/research notes.")
                    .defineInRange("research_difficulty", 0, -1, 1);
            aspectTotalCap = builder
                    .comment("Aspect research-point soft cap used by scanning rewards.")
                    .defineInRange("aspect_total_cap", 100, 1, Integer.MAX_VALUE);
            builder.pop();

            builder.push("gameplay");
            hardModeNodes = builder.define("hard_mode_nodes", true);
            wussMode = builder
                    .comment("Disables Warp gain and random Warp events.")
                    .define("wuss_mode", false);
            championMobs = builder.define("champion_mobs", true);
            allowMirrors = builder.define("allow_mirrors", true);
            allowCheatSheet = builder.define("allow_cheat_sheet", false);
            allowWardedStone = builder.define("allow_warded_stone", true);
            golemChestInteract = builder.define("golem_chest_interact", true);
            // golem_delay must be at least 1 tick, and golem_ignore_delay at least 1000 ms with a
            // default of 10000 ms.
            golemDelayTicks = builder.defineInRange("golem_delay", 5, 1, Integer.MAX_VALUE);
            golemIgnoreDelayMillis = builder.defineInRange("golem_ignore_delay", 10_000, 1_000, Integer.MAX_VALUE);
            taintFromFlux = builder.define("biome_taint_from_flux", true);
            taintSpreadRate = builder.defineInRange("biome_taint_spread", 200, 0, Integer.MAX_VALUE);
            // An empty list is allowed and then blacklists nothing. The supplier gives the value
            // for a newly added element, and validBlockOrTag checks each element.
            // DEFAULT_PORTABLE_HOLE_BLACKLIST must already be assigned when this line runs.
            portableHoleBlacklist = builder
                    .comment("Block ids or #block tags that the portable-hole focus cannot pass through.")
                    .defineListAllowEmpty("portablehole_blacklist", DEFAULT_PORTABLE_HOLE_BLACKLIST,
                            () -> "minecraft:iron_door", TCServerConfig::validBlockOrTag);
            builder.pop();

            builder.push("runic_shielding");
            // Stored in milliseconds and never below 500; runicRechargeIntervalTicks turns the 500
            // ms minimum into 10 ticks.
            runicRechargeMillis = builder
                    .comment("TC4 delay in milliseconds between runic shield recharge attempts.")
                    .defineInRange("runic_recharge_speed", 2_000, 500, Integer.MAX_VALUE);
            // Already measured in ticks, unlike runic_recharge_speed; the default is 80 and 0 is
            // allowed.
            runicRechargeDelayTicks = builder.defineInRange("runic_recharge_delay", 80, 0, Integer.MAX_VALUE);
            runicRechargeCost = builder
                    .comment("Aer and Terra centivis consumed per point of shielding.")
                    .defineInRange("runic_cost", 50, 0, Integer.MAX_VALUE);
            builder.pop();
        }
    }

    /**
     * Must stay above the static block. Static initializers run in textual order, so this list is
     * assigned before the Values constructor reads it. Moving the block above this field would
     * pass null as the list default.
     */
    private static final List<String> DEFAULT_PORTABLE_HOLE_BLACKLIST = List.of(
            "#minecraft:beds",
            "#minecraft:doors",
            "minecraft:piston",
            "minecraft:sticky_piston",
            "minecraft:piston_head",
            "minecraft:moving_piston",
            "thaumcraft:eldritch_altar",
            "thaumcraft:eldritch_obelisk",
            "thaumcraft:eldritch_cap",
            "thaumcraft:eldritch_lock",
            "thaumcraft:eldritch_crab_spawner",
            "thaumcraft:eldritch_trap",
            "thaumcraft:eldritch_portal",
            "thaumcraft:flux_goo",
            "thaumcraft:flux_gas",
            "thaumcraft:arcane_furnace"
    );

    static {
        // configure builds Values and the spec from the same builder, so SPEC and VALUES describe
        // the same entries.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }
}
