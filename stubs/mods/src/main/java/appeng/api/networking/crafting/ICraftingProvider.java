// Stand-in for AE2's ICraftingProvider: a node service offering patterns to the grid's crafting.
package appeng.api.networking.crafting;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    /** Hands the inputs of one run of the pattern to the provider; false when it cannot take them now. */
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    /** Tells the grid the node's patterns changed (the plain grid reads them when asked). */
    static void requestUpdate(IManagedGridNode node) {
    }
}
