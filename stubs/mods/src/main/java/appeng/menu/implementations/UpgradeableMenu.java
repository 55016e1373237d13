// Stand-in for AE2's UpgradeableMenu: called members only.
package appeng.menu.implementations;

public class UpgradeableMenu<T> {
}
