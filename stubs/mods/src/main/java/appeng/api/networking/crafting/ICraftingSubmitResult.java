// Stand-in for AE2's ICraftingSubmitResult: called members only.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
}
