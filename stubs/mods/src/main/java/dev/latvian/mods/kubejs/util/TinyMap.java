// Stand-in for KubeJS's TinyMap: a small ordered map kept as a list of entries.
package dev.latvian.mods.kubejs.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TinyMap<K, V> {
    public record Entry<K, V>(K key, V value) {
    }

    private final List<Entry<K, V>> entries;

    public TinyMap(Map<K, V> map) {
        this.entries = new ArrayList<>();
        map.forEach((key, value) -> entries.add(new Entry<>(key, value)));
    }

    public List<Entry<K, V>> entries() {
        return entries;
    }
}
