/*
 * Host callbacks: one receives old and new amounts per aspect, one receives a watcher.
 */
package garlebex.api.grid;

import net.minecraft.resources.ResourceLocation;

public interface IEssentiaWatcherHost {
    void onEssentiaChange(ResourceLocation aspect, long oldAmount, long newAmount);
    void updateWatcher(IEssentiaWatcher watcher);
}
