package thaumic.tinkerer.common.imc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Static parser for the inter-mod-communications inbox. Translates an
 * {@code Iterable<Message>} into a {@link Batch}.
 *
 * <p>Method dispatch (case-insensitive):
 * <ul>
 *   <li>{@code AddResearchBlacklist} → {@link Batch#researchBlacklistPrefixes()}
 *       (one entry per comma-separated token in the payload).</li>
 *   <li>{@code AddCCBlacklist} → {@link Batch#computerCraftBlacklistClasses()}.</li>
 *   <li>{@code AddOsmoticEnchantment} → {@link Batch#osmoticEnchantments()}.
 *       The payload is stored as-is.</li>
 * </ul>
 * Messages that are null, have no method or carry a non-string payload are skipped.
 */
public final class TTInterModComms {

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private TTInterModComms() {
    }

    /** IMC method names. */
    private static final String METHOD_AddResearchBlacklist  = "AddResearchBlacklist";
    private static final String METHOD_AddCCBlacklist         = "AddCCBlacklist";
    private static final String METHOD_AddOsmoticEnchantment  = "AddOsmoticEnchantment";

    /** Decoded immutable result of a single inbox drain. */
    public record Batch(
            List<String> researchBlacklistPrefixes,
            List<String> computerCraftBlacklistClasses,
            List<String> osmoticEnchantments
    ) {
        public Batch {
            // Copying makes each list of the record unmodifiable, so callers cannot alter a
            // decoded batch. A null list or a null entry in one throws here.
            researchBlacklistPrefixes = List.copyOf(researchBlacklistPrefixes);
            computerCraftBlacklistClasses = List.copyOf(computerCraftBlacklistClasses);
            osmoticEnchantments = List.copyOf(osmoticEnchantments);
        }
    }

    /** Minimal {@code (method, payload)} pair. */
    public record Message(String method, Object payload) {}

    /** Returns the decoded {@link Batch} for an iterable of messages. */
    public static Batch parse(Iterable<Message> messages) {
        List<String> research = new ArrayList<>();
        List<String> cc = new ArrayList<>();
        List<String> osmotic = new ArrayList<>();
        for (Message msg : messages) {
            // Null messages and null methods are dropped quietly, so one malformed sender cannot
            // stop the rest of the drain.
            if (msg == null || msg.method() == null) continue;
            // Any non-string payload, null included, is skipped before dispatch, so the branches
            // below can treat the payload as a String.
            if (!(msg.payload() instanceof String payload)) continue;
            if (isResearchBlacklistMethod(msg.method())) {
                // Tokens are not trimmed and empty tokens between commas are kept. "a, b" gives
                // "a" and " b", and "a,,b" gives "a", "", "b". Trailing empty tokens are dropped
                // by split.
                research.addAll(Arrays.asList(payload.split(",")));
            } else if (isComputerCraftBlacklistMethod(msg.method())) {
                // The whole payload becomes one entry, commas included; only the research method
                // splits its payload.
                cc.add(payload);
            } else if (isOsmoticEnchantmentMethod(msg.method())) {
                osmotic.add(payload);
            }
        }
        // An empty inbox yields a batch of three empty lists, never nulls.
        return new Batch(research, cc, osmotic);
    }

    /**
     * True only for the three method names that parse dispatches on. The match ignores case, and
     * null gives false.
     */
    public static boolean isSupportedMethod(String method) {
        return isResearchBlacklistMethod(method)
                || isComputerCraftBlacklistMethod(method)
                || isOsmoticEnchantmentMethod(method);
    }

    public static boolean isResearchBlacklistMethod(String method) {
        return method != null && method.equalsIgnoreCase(METHOD_AddResearchBlacklist);
    }

    public static boolean isComputerCraftBlacklistMethod(String method) {
        return method != null && method.equalsIgnoreCase(METHOD_AddCCBlacklist);
    }

    public static boolean isOsmoticEnchantmentMethod(String method) {
        return method != null && method.equalsIgnoreCase(METHOD_AddOsmoticEnchantment);
    }

    /**
     * Returns a {@link Runnable} that, when invoked, drains the supplied {@code inbox}
     * and feeds the resulting {@link Batch} to {@code consumer}.
     */
    public static Runnable deferredDrain(
            Supplier<? extends Iterable<Message>> inbox,
            Consumer<Batch> consumer
    ) {
        // Checked when the Runnable is built, so a null argument fails at setup rather than when
        // the drain later runs.
        Objects.requireNonNull(inbox, "inbox");
        Objects.requireNonNull(consumer, "consumer");
        // The inbox is read at each run, not at creation, so every call drains whatever the
        // supplier returns at that moment.
        return () -> consumer.accept(parse(inbox.get()));
    }

    /**
     * Case-insensitive membership check of {@code className} in the blacklist.
     * Returns false when either argument is null.
     */
    public static boolean matchesComputerCraftBlacklist(Iterable<String> blacklist, String className) {
        if (blacklist == null || className == null) return false;
        for (String entry : blacklist) {
            // Null entries in the blacklist are skipped rather than failing the lookup.
            if (entry != null && entry.equalsIgnoreCase(className)) return true;
        }
        return false;
    }
}
