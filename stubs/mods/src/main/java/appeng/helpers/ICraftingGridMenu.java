// Stand-in for AE2's ICraftingGridMenu: called members only.
package appeng.helpers;

public interface ICraftingGridMenu {
    /** One key the player asked the grid to craft, with the amount. */
    record AutoCraftEntry(appeng.api.stacks.AEKey what, long amount) {
    }
}
