/*
 * AE2 grid service contract for essentia keyed by aspect id, with long amounts throughout. Extract
 * and inject take a simulate flag and return a long, and the list view yields IAspectStack
 * entries.
 */
package garlebex.api.grid;

import appeng.api.networking.IGridService;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import garlebex.api.storage.IAspectStack;

public interface IEssentiaGrid extends IGridService {
    long getEssentiaAmount(ResourceLocation aspectId);
    long extractEssentia(ResourceLocation aspectId, long amount, boolean simulate);
    long injectEssentia(ResourceLocation aspectId, long amount, boolean simulate);
    List<IAspectStack> getEssentiaList();
}
