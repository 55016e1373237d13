// Stand-in for AE2's InternalInventory: called members only.
package appeng.api.inventories;

public interface InternalInventory {
}
