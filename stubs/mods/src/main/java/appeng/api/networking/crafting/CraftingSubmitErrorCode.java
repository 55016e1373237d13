// Stand-in for AE2's CraftingSubmitErrorCode: called members only.
package appeng.api.networking.crafting;

public enum CraftingSubmitErrorCode {
}
