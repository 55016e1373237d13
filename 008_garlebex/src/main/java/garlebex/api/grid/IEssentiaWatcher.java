/*
 * A collection of aspect ids that also exposes its owning watcher host.
 */
package garlebex.api.grid;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IEssentiaWatcher extends Collection<ResourceLocation> {
    IEssentiaWatcherHost getHost();
}
