// Stand-in for AE2's CraftConfirmScreen: called members only.
package appeng.client.gui.me.crafting;

public class CraftConfirmScreen {
}
