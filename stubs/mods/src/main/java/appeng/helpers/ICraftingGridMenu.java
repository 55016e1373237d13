// Stand-in for AE2's ICraftingGridMenu: called members only.
package appeng.helpers;

public interface ICraftingGridMenu {
}
