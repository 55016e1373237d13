// Stand-in for AE2's CraftingSubmitResult: called members only.
package appeng.crafting.execution;

public class CraftingSubmitResult {
}
