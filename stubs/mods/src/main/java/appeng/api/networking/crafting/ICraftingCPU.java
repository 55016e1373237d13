// Stand-in for AE2's ICraftingCPU: called members only.
package appeng.api.networking.crafting;

public interface ICraftingCPU {
}
