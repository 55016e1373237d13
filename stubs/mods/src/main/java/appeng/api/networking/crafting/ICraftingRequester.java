// Stand-in for AE2's ICraftingRequester: called members only.
package appeng.api.networking.crafting;

public interface ICraftingRequester {
}
