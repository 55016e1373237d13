// Stand-in for AE2's FakeSlot: called members only.
package appeng.menu.slot;

public class FakeSlot {
}
