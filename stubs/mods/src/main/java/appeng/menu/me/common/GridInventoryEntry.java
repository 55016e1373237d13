// Stand-in for AE2's GridInventoryEntry: called members only.
package appeng.menu.me.common;

public class GridInventoryEntry {
}
