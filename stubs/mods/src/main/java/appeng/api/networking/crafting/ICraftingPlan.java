// Stand-in for AE2's ICraftingPlan: called members only.
package appeng.api.networking.crafting;

public interface ICraftingPlan {
}
