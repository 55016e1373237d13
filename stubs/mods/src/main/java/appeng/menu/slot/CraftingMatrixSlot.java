// Stand-in for AE2's CraftingMatrixSlot: called members only.
package appeng.menu.slot;

public class CraftingMatrixSlot {
}
