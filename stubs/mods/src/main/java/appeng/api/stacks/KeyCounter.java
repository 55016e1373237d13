// Stand-in for AE2's KeyCounter: amounts per key, iterated as key→amount entries.
package appeng.api.stacks;

import java.util.Iterator;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    /**
     * A total that reaches zero drops the key here at once, where AE2's counter keeps zero entries
     * until removeZeros is called.
     */
    public void add(AEKey key, long amount) {
        long total = amounts.getLong(key) + amount;
        if (total == 0) {
            amounts.removeLong(key);
        } else {
            amounts.put(key, total);
        }
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public void set(AEKey key, long amount) {
        if (amount == 0) {
            amounts.removeLong(key);
        } else {
            amounts.put(key, amount);
        }
    }

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public void addAll(KeyCounter other) {
        for (Object2LongMap.Entry<AEKey> e : other) {
            add(e.getKey(), e.getLongValue());
        }
    }

    public Set<AEKey> keySet() {
        return amounts.keySet();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public int size() {
        return amounts.size();
    }

    public void clear() {
        amounts.clear();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
