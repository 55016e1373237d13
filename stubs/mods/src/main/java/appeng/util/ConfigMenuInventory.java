// Stand-in for AE2's ConfigMenuInventory: called members only.
package appeng.util;

public class ConfigMenuInventory {
}
