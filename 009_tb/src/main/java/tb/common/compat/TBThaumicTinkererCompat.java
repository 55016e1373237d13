/*
 * Builds one text message per enchantment, pairing its registry id with aspect amounts, and queues
 * them for thaumic_tinkerer under the AddOsmoticEnchantment method through NeoForge inter-mod
 * messaging.
 */
package tb.common.compat;

import java.util.List;

import net.neoforged.fml.InterModComms;

import tb.common.registry.TBEnchantments;

public final class TBThaumicTinkererCompat {
    public static final String TARGET = "thaumic_tinkerer";
    public static final String METHOD = "AddOsmoticEnchantment";

    private TBThaumicTinkererCompat() {
    }

    public static List<String> payloads() {
        return List.of(
            payload(TBEnchantments.ELDER_KNOWLEDGE.location().toString(), "aer=8,ordo=12,terra=16"),
            payload(TBEnchantments.ELDRITCH_BANE.location().toString(), "ignis=12,perditio=12,ordo=8"),
            payload(TBEnchantments.MAGIC_TOUCH.location().toString(), "ignis=16,ordo=16,aqua=8,perditio=12"),
            payload(TBEnchantments.TAINTED.location().toString(), "ignis=12,perditio=16"),
            payload(TBEnchantments.VAPORISING.location().toString(), "perditio=8,ordo=12,ignis=16")
        );
    }

    /**
     * Sends one message per payload, in list order; each supplier just hands back the string that
     * was already built.
     */
    public static void enqueue() {
        payloads().forEach(payload -> InterModComms.sendTo(TARGET, METHOD, () -> payload));
    }

    /**
     * The id, a pipe, then the aspect text: an enchantment id followed by "|ignis=12,perditio=16"
     * for the tainted entry.
     */
    private static String payload(String enchantment, String aspects) {
        return enchantment + "|" + aspects;
    }
}
