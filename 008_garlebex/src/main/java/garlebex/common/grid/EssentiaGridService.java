/*
 * Presents one essentia store per grid that combines two sources: the grid's EssentiaMonitor,
 * taken from EssentiaMonitorRegistry, and the grid's AE2 inventory reached through
 * IStorageService, where essentia sits under AEssentiaKey entries. Reads add up both sources.
 * Extraction drains the monitor before powered AE2 extraction. Injection tries powered AE2
 * insertion first and adds any rest to the monitor. Every service built for the same grid shares
 * one monitor, because the registry caches it per grid. Each native helper returns 0 when the grid
 * has no storage service or the id yields no key.
 */
package garlebex.common.grid;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.api.storage.AspectStack;
import garlebex.api.storage.IAspectStack;
import garlebex.common.integration.appeng.AEssentiaKey;

public class EssentiaGridService implements IEssentiaGrid, IGridServiceProvider {
    private final EssentiaMonitor monitor;
    private final IGrid grid;
    
    public EssentiaGridService(IGrid grid) {
        this.monitor = EssentiaMonitorRegistry.getMonitor(grid);
        this.grid = grid;
    }
    
    /**
     * Scans every available stack linearly and returns the first entry whose key equals the key
     * built for this id. It returns 0 when there is no storage, no key or no matching entry.
     */
    private long getNativeAmount(ResourceLocation aspectId) {
        MEStorage storage = getNativeStorage();
        if (storage == null) return 0;
        
        AEssentiaKey key = AEssentiaKey.of(aspectId);
        if (key == null) return 0;
        
        for (Object2LongMap.Entry<AEKey> entry : storage.getAvailableStacks()) {
            if (entry.getKey() instanceof AEssentiaKey ek && ek.equals(key)) {
                return entry.getLongValue();
            }
        }
        return 0;
    }
    
    /**
     * Powered extraction draws grid energy and returns the amount StorageHelper reports as
     * removed, which may be less than asked. With simulate, nothing moves.
     */
    private long extractNative(ResourceLocation aspectId, long amount, boolean simulate) {
        MEStorage storage = getNativeStorage();
        if (storage == null) return 0;
        
        AEssentiaKey key = AEssentiaKey.of(aspectId);
        if (key == null) return 0;
        
        return StorageHelper.poweredExtraction(
            grid.getEnergyService(), 
            storage, 
            key, 
            amount, 
            IActionSource.empty(),
            simulate ? Actionable.SIMULATE : Actionable.MODULATE
        );
    }
    
    /**
     * Returns null when the grid lacks a storage service; every caller treats that as zero native
     * stock.
     */
    private MEStorage getNativeStorage() {
        IStorageService storageService = grid.getService(IStorageService.class);
        return storageService != null ? storageService.getInventory() : null;
    }
    
    @Override
    public long getEssentiaAmount(ResourceLocation aspectId) {
        // Get from ThE monitor
        long monitorAmt = this.monitor.get(aspectId);
        
        // Get from native AE2 storage
        long nativeAmt = this.getNativeAmount(aspectId);
        
        // Example: 30 in the monitor and 20 in AE2 storage report 50.
        return monitorAmt + nativeAmt;
    }
    
    @Override
    public long extractEssentia(ResourceLocation aspectId, long amount, boolean simulate) {
        // First try ThE monitor
        long monitorAmt = this.monitor.get(aspectId);
        // Example: asking 10 with 25 in the monitor sets it to 15 and returns 10, and AE2 storage
        // is never touched.
        if (monitorAmt >= amount) {
            if (!simulate) {
                this.monitor.set(aspectId, monitorAmt - amount);
            }
            return amount;
        }
        
        long extracted = 0;
        // Example: asking 10 with 4 in the monitor empties it and requests 6 from AE2. If AE2
        // yields 6 the result is 10; if it yields 2 the result is 6. The monitor is written only
        // when not simulating, so a simulation changes neither store.
        if (monitorAmt > 0) {
            if (!simulate) {
                this.monitor.set(aspectId, 0);
            }
            extracted = monitorAmt;
        }
        
        long remaining = amount - extracted;
        if (remaining > 0) {
            long nativeExtracted = this.extractNative(aspectId, remaining, simulate);
            extracted += nativeExtracted;
        }
        
        return extracted;
    }
    
    @Override
    public long injectEssentia(ResourceLocation aspectId, long amount, boolean simulate) {
        // A zero or negative amount returns 0 before either store is touched.
        if (amount <= 0) return 0;
        
        // Try to inject into native AE2 storage first
        long nativeInjected = this.injectNative(aspectId, amount, simulate);
        
        // Example: injecting 10 when AE2 accepts 7 adds 3 to the monitor and returns 10. A
        // simulation leaves the monitor unchanged but still reports the full amount.
        if (nativeInjected < amount) {
            // Whatever native storage did not accept goes into the ThE monitor
            long remaining = amount - nativeInjected;
            if (!simulate) {
                long current = this.monitor.get(aspectId);
                this.monitor.set(aspectId, current + remaining);
            }
        }
        
        // Native storage and the monitor together take all of it.
        return amount;
    }
    
    /**
     * Mirrors extractNative with powered insertion and returns the amount AE2 accepted.
     */
    private long injectNative(ResourceLocation aspectId, long amount, boolean simulate) {
        MEStorage storage = getNativeStorage();
        if (storage == null) return 0;
        
        AEssentiaKey key = AEssentiaKey.of(aspectId);
        if (key == null) return 0;
        
        return StorageHelper.poweredInsert(
            grid.getEnergyService(),
            storage,
            key,
            amount,
            IActionSource.empty(),
            simulate ? Actionable.SIMULATE : Actionable.MODULATE
        );
    }
    
    @Override
    public List<IAspectStack> getEssentiaList() {
        // Combine ThE monitor + native AE2 storage
        Map<ResourceLocation, Long> merged = new LinkedHashMap<>();
        
        // Add from ThE monitor
        for (IAspectStack stack : this.monitor.list()) {
            // Monitor amounts go in first, so their ids come first in the insertion-ordered map.
            merged.put(stack.aspectId(), stack.amount());
        }
        
        // Add from native AE2 storage
        MEStorage storage = getNativeStorage();
        if (storage != null) {
            for (Object2LongMap.Entry<AEKey> entry : storage.getAvailableStacks()) {
                if (entry.getKey() instanceof AEssentiaKey ek) {
                    // Sums the AE2 amount into any monitor entry for the same id, so an aspect
                    // held in both sources is listed once. Example: 3 in the monitor plus 5 in AE2
                    // gives 8.
                    merged.merge(ek.getId(), entry.getLongValue(), Long::sum);
                }
            }
        }
        
        // Build result list
        List<IAspectStack> result = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Long> entry : merged.entrySet()) {
            // Entries at zero or below are dropped, such as monitor ids that were set to 0 by
            // extraction.
            if (entry.getValue() > 0) {
                result.add(new AspectStack(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }
}
