// Stand-in for AE2's MEStorage: a store of keyed amounts that accepts and gives back by key.
package appeng.api.storage;

import net.minecraft.network.chat.Component;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

public interface MEStorage {
    /** Inserts up to amount and returns how much was (or would be) accepted. */
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    /** Extracts up to amount and returns how much was (or would be) given. */
    default long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return 0;
    }

    default void getAvailableStacks(KeyCounter out) {
    }

    default KeyCounter getAvailableStacks() {
        KeyCounter out = new KeyCounter();
        getAvailableStacks(out);
        return out;
    }

    default Component getDescription() {
        return Component.literal(getClass().getSimpleName());
    }
}
