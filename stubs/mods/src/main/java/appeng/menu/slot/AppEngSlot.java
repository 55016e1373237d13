// Stand-in for AE2's AppEngSlot: called members only.
package appeng.menu.slot;

public class AppEngSlot {
}
