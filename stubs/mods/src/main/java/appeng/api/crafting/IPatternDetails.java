// Stand-in for AE2's IPatternDetails: a crafting pattern (its item, inputs and outputs) the grid's crafting uses.
package appeng.api.crafting;

import java.util.List;

import net.minecraft.world.level.Level;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

public interface IPatternDetails {
    /** The pattern item this pattern was decoded from. */
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }

    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        /** What is left of the input after crafting (a container item), or null. */
        AEKey getRemainingKey(AEKey template);
    }
}
