// Stand-in for AE2's CarriedItemInventory: called members only.
package appeng.util.inv;

public class CarriedItemInventory {
}
