// Stand-in for AE2's AppEngCraftingSlot: called members only.
package appeng.menu.slot;

public class AppEngCraftingSlot {
}
