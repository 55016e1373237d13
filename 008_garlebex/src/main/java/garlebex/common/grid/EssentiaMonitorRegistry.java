/*
 * Hands out one EssentiaMonitor per grid, creating it on the first request. The weak keys let an
 * entry drop once its grid is no longer strongly referenced.
 */
package garlebex.common.grid;

import appeng.api.networking.IGrid;

import java.util.Map;
import java.util.WeakHashMap;

public final class EssentiaMonitorRegistry {
    private EssentiaMonitorRegistry() {}
    
    private static final Map<IGrid, EssentiaMonitor> MONITORS = new WeakHashMap<>();
    
    public static EssentiaMonitor getMonitor(IGrid grid) {
        // WeakHashMap is not thread-safe, so lookup and creation happen under one lock.
        synchronized (MONITORS) {
            return MONITORS.computeIfAbsent(grid, g -> new EssentiaMonitor());
        }
    }
}
