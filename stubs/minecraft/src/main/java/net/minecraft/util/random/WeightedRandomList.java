// Stand-in for Minecraft's WeightedRandomList: a list of weighted entries (callers read the entries as a plain list).
package net.minecraft.util.random;

import java.util.List;

public final class WeightedRandomList<E> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
    }

    public static <E> WeightedRandomList<E> create(List<E> items) {
        return new WeightedRandomList<>(items);
    }

    public List<E> unwrap() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
