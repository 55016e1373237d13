// Stand-in for AE2's ICraftingMachine: a machine pattern providers push patterns into.
package appeng.api.implementations.blockentities;

import net.minecraft.core.Direction;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

public interface ICraftingMachine {
    PatternContainerGroup getCraftingMachineInfo();

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputs, Direction ejectionDirection);

    boolean acceptsPlans();
}
