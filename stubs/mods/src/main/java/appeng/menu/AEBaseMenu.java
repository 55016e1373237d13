// Stand-in for AE2's AEBaseMenu: called members only.
package appeng.menu;

public class AEBaseMenu {
}
