// Stand-in for AE2's InventoryAction: called members only.
package appeng.helpers;

public enum InventoryAction {
}
