// Stand-in for AE2's MEStorageMenu: called members only.
package appeng.menu.me.common;

public class MEStorageMenu {
}
