// Stand-in for AE2's GenericStackInv: slots of generic stacks limited to some key types; tells a listener of changes.
package appeng.helpers.externalstorage;

import java.util.LinkedHashSet;
import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.util.ConfigMenuInventory;

public class GenericStackInv {
    protected final GenericStack[] stacks;
    private final Set<AEKeyType> supportedTypes;
    private final Runnable listener;
    private boolean batching;
    private boolean changedInBatch;

    public GenericStackInv(Set<AEKeyType> supportedTypes, Runnable listener, int size) {
        this.supportedTypes = Set.copyOf(supportedTypes);
        this.listener = listener;
        this.stacks = new GenericStack[size];
    }

    public int size() {
        return stacks.length;
    }

    public boolean isSupportedType(AEKeyType type) {
        return supportedTypes.contains(type);
    }

    public boolean isAllowed(AEKey what) {
        return what != null && isSupportedType(what.getType());
    }

    public GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public AEKey getKey(int slot) {
        return stacks[slot] == null ? null : stacks[slot].what();
    }

    public long getAmount(int slot) {
        return stacks[slot] == null ? 0 : stacks[slot].amount();
    }

    public void setStack(int slot, GenericStack stack) {
        GenericStack value = stack == null || stack.amount() <= 0 || !isAllowed(stack.what()) ? null : stack;
        if (!java.util.Objects.equals(stacks[slot], value)) {
            stacks[slot] = value;
            onChange();
        }
    }

    public long getMaxAmount(AEKey what) {
        // Always Long.MAX_VALUE in this stub, whatever the key. AE2's class instead applies a
        // per-type capacity and caps item keys at the item's stack size.
        return Long.MAX_VALUE;
    }

    /** Adds to the slot if it is empty or holds the same key; returns the amount taken. */
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        if (!isAllowed(what) || amount <= 0 || (stacks[slot] != null && !stacks[slot].what().equals(what))) {
            return 0;
        }
        long current = getAmount(slot);
        long added = Math.min(amount, getMaxAmount(what) - current);
        if (added > 0 && mode == Actionable.MODULATE) {
            stacks[slot] = new GenericStack(what, current + added);
            onChange();
        }
        return Math.max(added, 0);
    }

    public long extract(int slot, AEKey what, long amount, Actionable mode) {
        if (stacks[slot] == null || !stacks[slot].what().equals(what) || amount <= 0) {
            return 0;
        }
        long taken = Math.min(amount, stacks[slot].amount());
        if (mode == Actionable.MODULATE) {
            long left = stacks[slot].amount() - taken;
            stacks[slot] = left > 0 ? new GenericStack(what, left) : null;
            onChange();
        }
        return taken;
    }

    public Set<AEKey> keySet() {
        Set<AEKey> keys = new LinkedHashSet<>();
        for (GenericStack s : stacks) {
            if (s != null) {
                keys.add(s.what());
            }
        }
        return keys;
    }

    public boolean isEmpty() {
        for (GenericStack s : stacks) {
            if (s != null) {
                return false;
            }
        }
        return true;
    }

    public void clear() {
        boolean any = false;
        for (int i = 0; i < stacks.length; i++) {
            any |= stacks[i] != null;
            stacks[i] = null;
        }
        if (any) {
            onChange();
        }
    }

    public void beginBatch() {
        batching = true;
    }

    public void endBatch() {
        batching = false;
        if (changedInBatch) {
            changedInBatch = false;
            onChange();
        }
    }

    protected void onChange() {
        if (batching) {
            changedInBatch = true;
        } else if (listener != null) {
            listener.run();
        }
    }

    public ConfigMenuInventory createMenuWrapper() {
        return new ConfigMenuInventory(this);
    }
}
