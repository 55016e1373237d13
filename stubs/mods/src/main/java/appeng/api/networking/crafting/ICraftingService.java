// Stand-in for AE2's ICraftingService: a grid's autocrafting, planning jobs from the providers' patterns and running them.
package appeng.api.networking.crafting;

import appeng.api.networking.IGridService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public interface ICraftingService extends IGridService {
    /** A plan crafting the amount from one pattern that makes it, or null when no provider offers one. */
    ICraftingPlan beginCraftingCalculation(AEKey what, long amount);

    /** The keys the providers' patterns make. */
    java.util.Set<AEKey> getCraftables();

    ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src);
}
