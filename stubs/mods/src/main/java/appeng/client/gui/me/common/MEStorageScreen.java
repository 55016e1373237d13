// Stand-in for AE2's MEStorageScreen: called members only.
package appeng.client.gui.me.common;

public class MEStorageScreen<C extends appeng.menu.me.common.MEStorageMenu> {
}
