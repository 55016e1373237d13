// Stand-in for AE2's AEBaseScreen: called members only.
package appeng.client.gui;

public class AEBaseScreen<T extends appeng.menu.AEBaseMenu> {
}
