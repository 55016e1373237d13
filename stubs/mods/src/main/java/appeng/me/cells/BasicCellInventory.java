// Stand-in for AE2's BasicCellInventory: called members only.
package appeng.me.cells;

public class BasicCellInventory {
}
