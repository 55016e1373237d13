/*
 * Holds essentia amounts by aspect id in a synchronized, insertion-ordered map and runs every
 * registered listener after each set, even when the value is unchanged. Reads take the map's lock,
 * so list returns a consistent, unmodifiable snapshot.
 */
package garlebex.common.grid;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;

import garlebex.api.storage.AspectStack;
import garlebex.api.storage.IAspectStack;

public class EssentiaMonitor {
    private final Map<ResourceLocation, Long> storage = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    
    public List<IAspectStack> list() {
        synchronized (storage) {
            return storage.entrySet().stream()
                    .map(e -> (IAspectStack) new AspectStack(e.getKey(), e.getValue()))
                    .toList();
        }
    }
    
    public long get(ResourceLocation id) {
        synchronized (storage) {
            // Ids never set read as 0.
            return storage.getOrDefault(id, 0L);
        }
    }
    
    public void addListener(Runnable r) {
        this.listeners.add(r);
    }
    
    public void set(ResourceLocation id, long amt) {
        synchronized (storage) {
            this.storage.put(id, amt);
        }
        // Listeners run outside the lock, on the thread that called set.
        this.listeners.forEach(Runnable::run);
    }
}
