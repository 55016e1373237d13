// Stand-in for AE2's KeyTypeSelectionMenu: called members only.
package appeng.menu.interfaces;

public interface KeyTypeSelectionMenu {
}
