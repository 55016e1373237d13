// Stand-in for AE2's LinkStatusRespectingInventory: called members only.
package appeng.me.storage;

public class LinkStatusRespectingInventory {
}
