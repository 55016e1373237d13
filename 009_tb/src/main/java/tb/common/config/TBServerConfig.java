/*
 * Declares per-server settings through NeoForge's ModConfigSpec, grouped into general, pyrofluid
 * and advanced_alchemical_furnace sections, and exposes each as a static getter. As in the common
 * config, the static block builds the spec and the value holders together, so SPEC must be
 * registered and loaded before the getters are read.
 */
package tb.common.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TBServerConfig {
    public static final ModConfigSpec SPEC;

    private static final Values VALUES;

    static {
        // configure runs the Values constructor on a fresh builder and returns both the holder and
        // the finished spec.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }

    private TBServerConfig() {
    }

    public static int minBlazePowderFromPyrofluid() {
        return VALUES.minBlazePowder.get();
    }

    /**
     * With the defaults, 5 inclusive and 37 exclusive, the entries' own comments describe a yield
     * of 5 up to 36 Blaze Powder.
     */
    public static int maxBlazePowderFromPyrofluid() {
        return VALUES.maxBlazePowder.get();
    }

    public static int advancedFurnaceSpeedMultiplier() {
        return VALUES.furnaceSpeed.get();
    }

    public static boolean advancedFurnaceRequiresAlumentum() {
        return VALUES.requireAlumentum.get();
    }

    public static boolean allowHerobrinesScytheNicknameChange() {
        return VALUES.herobrinesScytheNickname.get();
    }

    private static final class Values {
        private final ModConfigSpec.IntValue minBlazePowder;
        private final ModConfigSpec.IntValue maxBlazePowder;
        private final ModConfigSpec.IntValue furnaceSpeed;
        private final ModConfigSpec.BooleanValue requireAlumentum;
        private final ModConfigSpec.BooleanValue herobrinesScytheNickname;

        private Values(ModConfigSpec.Builder builder) {
            builder.push("general");
            this.herobrinesScytheNickname = builder
                .comment("Display a player holding the Scythe of the White-Eyed One as Herobrine.")
                .define("allow_herobrines_scythe_nickname_change", true);
            builder.pop();

            builder.push("pyrofluid");
            // A minimum of 0 lets exhausted Pyrofluid leave nothing.
            this.minBlazePowder = builder
                .comment("Inclusive minimum Blaze Powder left by exhausted Pyrofluid.")
                .defineInRange("minimum_blaze_powder", 5, 0, Integer.MAX_VALUE);
            this.maxBlazePowder = builder
                .comment("Exclusive maximum Blaze Powder left by exhausted Pyrofluid.")
                .defineInRange("maximum_blaze_powder", 37, 1, Integer.MAX_VALUE);
            builder.pop();

            builder.push("advanced_alchemical_furnace");
            // The default 2 means twice the basic furnace speed, by the entry's comment; the range
            // also admits 0.
            this.furnaceSpeed = builder
                .comment("Speed multiplier; Thaumcraft's basic furnace is 1.")
                .defineInRange("speed_multiplier", 2, 0, Integer.MAX_VALUE);
            // Only a boolean is stored here; the effect on the faster mode is left to whatever
            // code reads this getter.
            this.requireAlumentum = builder
                .comment("Require Alumentum for the faster operating mode.")
                .define("require_alumentum", true);
            builder.pop();
        }
    }
}
