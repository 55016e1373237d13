// Stand-in for AE2's CraftingTermSlot: called members only.
package appeng.menu.slot;

public class CraftingTermSlot {
}
