// Stand-in for AE2's FillCraftingGridFromRecipePacket: called members only.
package appeng.core.network.serverbound;

public class FillCraftingGridFromRecipePacket {
}
