// Stand-in for AE2's GuiSync: called members only.
package appeng.menu.guisync;

public @interface GuiSync {
}
