// Stand-in for AE2's SlotSemantics: called members only.
package appeng.menu;

public class SlotSemantics {
}
