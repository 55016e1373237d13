// Stand-in for EnderStorage's EnderStorageManager: one storage per frequency and kind, made on first use (one set per side).
package codechicken.enderstorage.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import codechicken.enderstorage.api.Frequency;

public final class EnderStorageManager {
    private static final EnderStorageManager SERVER = new EnderStorageManager();
    private static final EnderStorageManager CLIENT = new EnderStorageManager();

    /**
     * This stub keeps storages only in memory, while EnderStorage's manager also saves them with
     * the world.
     */
    private final Map<StorageType<?>, Map<Frequency, Object>> storages = new HashMap<>();

    public static EnderStorageManager instance(boolean client) {
        return client ? CLIENT : SERVER;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getStorage(Frequency frequency, StorageType<T> type) {
        return (T) storages.computeIfAbsent(type, ignored -> new HashMap<>()).computeIfAbsent(frequency, ignored -> type.factory().get());
    }

    public record StorageType<T>(Supplier<T> factory) {
    }
}
