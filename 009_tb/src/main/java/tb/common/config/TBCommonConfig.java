/*
 * Declares startup-wide common settings through NeoForge's ModConfigSpec: the nested Values class
 * defines each entry under a compatibility or content section, and the static getters read the
 * live values. The static block builds the spec and the value holders in one step, so SPEC must be
 * registered and loaded before any getter is used.
 */
package tb.common.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TBCommonConfig {
    /**
     * Spec to register with the mod's config, built together with VALUES in the static block.
     */
    public static final ModConfigSpec SPEC;

    private static final Values VALUES;

    static {
        // configure runs the Values constructor on a fresh builder and returns both the filled
        // holder and the finished spec.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }

    private TBCommonConfig() {
    }

    public static boolean enableThaumicTinkererCompatibility() {
        return VALUES.thaumicTinkererCompatibility.get();
    }

    public static boolean allowTobacco() {
        return VALUES.allowTobacco.get();
    }

    /**
     * Stays between 1 and 64, the range defineInRange enforces; a file value outside it is
     * corrected to the default of 8.
     */
    public static int shardsFromOre() {
        return VALUES.shardsFromOre.get();
    }

    public static boolean brightFocusRequiresPrimordialPearl() {
        return VALUES.brightFocusPearl.get();
    }

    /**
     * Holds one handle per entry; each handle returns the currently loaded value when get is
     * called.
     */
    private static final class Values {
        private final ModConfigSpec.BooleanValue thaumicTinkererCompatibility;
        private final ModConfigSpec.BooleanValue allowTobacco;
        private final ModConfigSpec.IntValue shardsFromOre;
        private final ModConfigSpec.BooleanValue brightFocusPearl;

        private Values(ModConfigSpec.Builder builder) {
            // push and pop bracket a section, so the keys defined between them land under
            // compatibility, and later under content; each push needs its matching pop.
            builder.push("compatibility");
            this.thaumicTinkererCompatibility = builder
                .comment(
                    "Register Thaumic Bases enchantments with Thaumic Tinkerer's Osmotic Enchanter when present.",
                    "This is a startup-wide compatibility option, not a per-world gameplay rule."
                )
                .define("enable_thaumic_tinkerer_compatibility", true);
            builder.pop();

            builder.push("content");
            this.allowTobacco = builder
                .comment(
                    "Enable tobacco recipes and Thaumonomicon entries.",
                    "This is startup-wide because those objects are registered during common setup."
                )
                .define("allow_tobacco", true);
            this.shardsFromOre = builder
                .comment(
                    "Shards received from each crucible ore-processing recipe.",
                    "This changes recipe outputs and therefore must be known during startup."
                )
                .defineInRange("shards_from_ore", 8, 1, 64);
            this.brightFocusPearl = builder
                .comment(
                    "Require a Primordial Pearl and its research for the Brightness Node Focus.",
                    "When false, the cheaper legacy Primal Charm recipe and parent chain are used."
                )
                .define("bright_focus_requires_primordial_pearl", true);
            builder.pop();
        }
    }
}
