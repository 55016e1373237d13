/*
 * Keeps a synchronized, insertion-ordered map of amounts per aspect id, where missing ids read as
 * 0. snapshot copies the map while holding its lock, which iterating a synchronized map requires.
 */
package garlebex.common.grid;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GridEssentiaCache {
    private final Map<ResourceLocation, Long> data = Collections.synchronizedMap(new LinkedHashMap<>());
    
    public long get(ResourceLocation id) {
        return this.data.getOrDefault(id, 0L);
    }
    
    public void put(ResourceLocation id, long amt) {
        this.data.put(id, amt);
    }
    
    public Map<ResourceLocation, Long> snapshot() {
        synchronized (this.data) {
            return new LinkedHashMap<>(this.data);
        }
    }
}
