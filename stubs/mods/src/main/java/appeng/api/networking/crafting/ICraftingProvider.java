// Stand-in for AE2's ICraftingProvider: called members only.
package appeng.api.networking.crafting;

public interface ICraftingProvider {
}
