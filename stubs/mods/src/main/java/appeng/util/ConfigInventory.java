// Stand-in for AE2's ConfigInventory: called members only.
package appeng.util;

public class ConfigInventory {
}
