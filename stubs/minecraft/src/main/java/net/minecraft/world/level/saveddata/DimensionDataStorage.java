// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name; save() writes the dirty ones to in-memory tags that later lookups load from.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name).copy(), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry to its tag and forgets the loaded objects, as a save and reload would. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty() || !saved.containsKey(entry.getKey())) {
                saved.put(entry.getKey(), entry.getValue().save(new CompoundTag(), registries));
                entry.getValue().setDirty(false);
            }
        }
        cache.clear();
    }
}
