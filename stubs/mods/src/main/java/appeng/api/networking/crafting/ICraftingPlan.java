// Stand-in for AE2's ICraftingPlan: a calculated crafting job, with how often each pattern runs.
package appeng.api.networking.crafting;

import java.util.Map;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;

public interface ICraftingPlan {
    GenericStack finalOutput();

    Map<IPatternDetails, Long> patternTimes();
}
