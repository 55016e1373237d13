// Stand-in for AE2's ISegmentedInventory: called members only.
package appeng.api.inventories;

public interface ISegmentedInventory {
}
