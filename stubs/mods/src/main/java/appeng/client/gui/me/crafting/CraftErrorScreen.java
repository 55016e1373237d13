// Stand-in for AE2's CraftErrorScreen: called members only.
package appeng.client.gui.me.crafting;

public class CraftErrorScreen {
}
