// Stand-in for AE2's CraftConfirmMenu: called members only.
package appeng.menu.me.crafting;

public class CraftConfirmMenu {
}
