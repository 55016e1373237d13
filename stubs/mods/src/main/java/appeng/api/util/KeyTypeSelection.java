// Stand-in for AE2's KeyTypeSelection: which key types a host works with, chosen from those it supports.
package appeng.api.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypesInternal;

public class KeyTypeSelection {
    private final Runnable listener;
    private final Predicate<AEKeyType> supported;
    private final Set<AEKeyType> enabled = new LinkedHashSet<>();

    /** Starts with every supported registered type enabled. */
    public KeyTypeSelection(Runnable listener, Predicate<AEKeyType> supported) {
        this.listener = listener;
        this.supported = supported;
        for (AEKeyType type : AEKeyTypesInternal.getAllTypes()) {
            if (supported.test(type)) {
                enabled.add(type);
            }
        }
    }

    public boolean isEnabled(AEKeyType type) {
        return enabled.contains(type);
    }

    public void setEnabled(AEKeyType type, boolean on) {
        if (!supported.test(type)) {
            return;
        }
        if (on ? enabled.add(type) : enabled.remove(type)) {
            listener.run();
        }
    }

    public Set<AEKeyType> enabled() {
        return Set.copyOf(enabled);
    }

    public Predicate<AEKeyType> enabledPredicate() {
        return enabled::contains;
    }
}
