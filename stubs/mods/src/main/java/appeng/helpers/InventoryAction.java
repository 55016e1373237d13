// Stand-in for AE2's InventoryAction: called members only.
package appeng.helpers;

public enum InventoryAction {
    CRAFT_ITEM, CRAFT_SHIFT, CRAFT_ALL
}
