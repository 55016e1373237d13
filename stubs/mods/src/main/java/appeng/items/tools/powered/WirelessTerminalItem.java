// Stand-in for AE2's WirelessTerminalItem: called members only.
package appeng.items.tools.powered;

public class WirelessTerminalItem {
}
