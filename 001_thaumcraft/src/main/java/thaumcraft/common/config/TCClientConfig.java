/*
 * Declares the client-side settings as a NeoForge config spec and exposes each one through a
 * static getter. The static block builds the spec and its private Values holder together, and SPEC
 * is the half handed out. Each getter calls get() on its handle every time instead of storing the
 * result, so no copy is kept here.
 */
package thaumcraft.common.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class TCClientConfig {
    public static final ModConfigSpec SPEC;
    private static final Values VALUES;

    static {
        // configure runs the Values constructor against a fresh builder and then builds the spec
        // from it, so VALUES and SPEC describe the same entries and must both come from this one
        // call.
        Pair<Values, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Values::new);
        VALUES = pair.getLeft();
        SPEC = pair.getRight();
    }

    private TCClientConfig() {
    }

    public static boolean colorBlind() {
        return VALUES.colorBlind.get();
    }

    public static boolean wandDialBottom() {
        return VALUES.wandDialBottom.get();
    }

    public static int notificationMax() {
        return VALUES.notificationMax.get();
    }

    /**
     * The spec bounds this to 250..600000 ms, so callers always get at least a quarter second.
     */
    public static int notificationDelayMillis() {
        return VALUES.notificationDelay.get();
    }

    /**
     * With the default of 16 this returns 16; a setting of 3 returns 0.
     */
    public static int golemLinkQuality() {
        // Any value below four is reported as 0, which turns the link effect off.
        int quality = VALUES.golemLinkQuality.get();
        return quality < 4 ? 0 : quality;
    }

    public static boolean crookedLabels() {
        return VALUES.crookedLabels.get();
    }

    public static boolean blueMagicalForest() {
        return VALUES.blueMagicalForest.get();
    }

    /**
     * Holds the typed handles created in the constructor; the outer getters read through them.
     */
    private static final class Values {
        private final ModConfigSpec.BooleanValue colorBlind;
        private final ModConfigSpec.BooleanValue wandDialBottom;
        private final ModConfigSpec.IntValue notificationMax;
        private final ModConfigSpec.IntValue notificationDelay;
        private final ModConfigSpec.IntValue golemLinkQuality;
        private final ModConfigSpec.BooleanValue crookedLabels;
        private final ModConfigSpec.BooleanValue blueMagicalForest;

        private Values(ModConfigSpec.Builder builder) {
            // Every key defined until the matching pop lands in the client section, for example
            // client.color_blind.
            builder.push("client");
            colorBlind = builder.translation("config.thaumcraft.client.color_blind")
                    .comment("Darkens selected research colors for higher contrast, matching TC4 color_blind.")
                    .define("color_blind", false);
            wandDialBottom = builder.translation("config.thaumcraft.client.wand_dial_bottom")
                    .comment("Displays the wand dial in the bottom-left instead of the top-left.")
                    .define("wand_dial_bottom", false);
            // Bounded to 0..100 with default 15.
            notificationMax = builder.translation("config.thaumcraft.client.notification_max")
                    .comment("Maximum number of Thaumcraft notifications displayed on screen.")
                    .defineInRange("notification_max", 15, 0, 100);
            notificationDelay = builder.translation("config.thaumcraft.client.notification_delay")
                    .comment("Notification lifetime and scroll delay in milliseconds.")
                    .defineInRange("notification_delay", 5000, 250, 600000);
            // The range still accepts 0 to 3, which golemLinkQuality() then reports as 0.
            golemLinkQuality = builder.translation("config.thaumcraft.client.golem_link_quality")
                    .comment("Golem link segments per block. Values below four disable the link effect.")
                    .defineInRange("golem_link_quality", 16, 0, 128);
            crookedLabels = builder.translation("config.thaumcraft.client.crooked")
                    .comment("Applies TC4's deterministic slight rotation to essentia jar labels.")
                    .define("crooked", true);
            blueMagicalForest = builder.translation("config.thaumcraft.client.blue_magical_forest")
                    .comment("Uses TC4's old blue Magical Forest grass and foliage colors.")
                    .define("blue_magical_forest", false);
            builder.pop();
        }
    }
}
