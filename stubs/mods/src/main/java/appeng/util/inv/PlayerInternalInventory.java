// Stand-in for AE2's PlayerInternalInventory: called members only.
package appeng.util.inv;

public class PlayerInternalInventory {
}
