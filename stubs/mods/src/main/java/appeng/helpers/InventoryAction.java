// Stand-in for AE2's InventoryAction: called members only.
package appeng.helpers;

public enum InventoryAction {
    CRAFT_ITEM, CRAFT_SHIFT, CRAFT_ALL,
    /** The carried container is emptied into the network (a bucket right-clicked into a terminal's storage area). */
    EMPTY_ITEM,
    /** A fake slot's filter is set to the stack sent along (a JEI ingredient dropped on it). */
    SET_FILTER
}
