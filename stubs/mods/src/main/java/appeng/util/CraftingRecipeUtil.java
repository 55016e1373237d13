// Stand-in for AE2's CraftingRecipeUtil: called members only.
package appeng.util;

public class CraftingRecipeUtil {
}
