/*
 * Holds a set of watched aspect ids, exposed as a Collection, plus the last amount reported for
 * each. Each call to tick reads the monitor and calls the host when an amount is seen for the
 * first time or has changed. Every removal path (remove, removeAll, retainAll, clear and the
 * iterator's remove) also drops the recorded amount. As a result, an aspect that is added again
 * reports on the next tick. Only the monitor is read, not AE2 storage.
 */
package garlebex.common.grid;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import garlebex.api.grid.IEssentiaWatcher;
import garlebex.api.grid.IEssentiaWatcherHost;

public class EssentiaWatcher implements IEssentiaWatcher {
    private final IEssentiaWatcherHost host;
    private final Set<ResourceLocation> watchedAspects = new HashSet<>();
    /**
     * Keys stay a subset of watchedAspects, because every removal method clears them here too.
     */
    private final Map<ResourceLocation, Long> lastAmounts = new HashMap<>();
    private final EssentiaMonitor monitor;
    
    public EssentiaWatcher(IEssentiaWatcherHost host, EssentiaMonitor monitor) {
        this.host = host;
        this.monitor = monitor;
    }
    
    @Override
    public IEssentiaWatcherHost getHost() {
        return this.host;
    }
    
    @Override
    public int size() { return this.watchedAspects.size(); }
    
    @Override
    public boolean isEmpty() { return this.watchedAspects.isEmpty(); }
    
    @Override
    public boolean contains(Object o) { return this.watchedAspects.contains(o); }
    
    @Override
    public Iterator<ResourceLocation> iterator() {
        final Iterator<ResourceLocation> it = this.watchedAspects.iterator();
        return new Iterator<ResourceLocation>() {
            // Remembers the element last returned by next, so that remove can clear its recorded
            // amount as well.
            private ResourceLocation current;
            
            @Override
            public boolean hasNext() { return it.hasNext(); }
            
            @Override
            public ResourceLocation next() { return this.current = it.next(); }
            
            @Override
            public void remove() {
                it.remove();
                EssentiaWatcher.this.lastAmounts.remove(this.current);
            }
        };
    }
    
    @Override
    public Object[] toArray() { return this.watchedAspects.toArray(); }
    
    @Override
    public <T> T[] toArray(T[] a) { return this.watchedAspects.toArray(a); }
    
    @Override
    public boolean add(ResourceLocation id) { return this.watchedAspects.add(id); }
    
    @Override
    public boolean remove(Object o) {
        this.lastAmounts.remove(o);
        return this.watchedAspects.remove(o);
    }
    
    @Override
    public boolean containsAll(Collection<?> c) { return this.watchedAspects.containsAll(c); }
    
    @Override
    public boolean addAll(Collection<? extends ResourceLocation> c) { return this.watchedAspects.addAll(c); }
    
    @Override
    public boolean removeAll(Collection<?> c) {
        this.lastAmounts.keySet().removeAll(c);
        return this.watchedAspects.removeAll(c);
    }
    
    @Override
    public boolean retainAll(Collection<?> c) {
        this.lastAmounts.keySet().retainAll(c);
        return this.watchedAspects.retainAll(c);
    }
    
    @Override
    public void clear() {
        this.lastAmounts.clear();
        this.watchedAspects.clear();
    }
    
    /**
     * Example: a newly watched aspect at 0 reports 0 on its first tick, then reports 5 after the
     * monitor reaches 5, and stays silent while it remains 5. The third argument is always 0. The
     * host callback must not add or remove watched aspects, since the loop iterates the HashSet
     * directly.
     */
    public void tick() {
        for (ResourceLocation id : this.watchedAspects) {
            long current = this.monitor.get(id);
            Long last = this.lastAmounts.get(id);
            if (last == null || last.longValue() != current) {
                this.lastAmounts.put(id, current);
                this.host.onEssentiaChange(id, current, 0);
            }
        }
    }
}
