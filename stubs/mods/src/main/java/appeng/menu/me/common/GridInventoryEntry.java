// Stand-in for AE2's GridInventoryEntry: one key of a terminal's repo with its stored amount and craftability.
package appeng.menu.me.common;

import appeng.api.stacks.AEKey;

public class GridInventoryEntry {
    private final AEKey what;
    private final long storedAmount;
    private final boolean craftable;

    public GridInventoryEntry(AEKey what, long storedAmount, boolean craftable) {
        this.what = what;
        this.storedAmount = storedAmount;
        this.craftable = craftable;
    }

    public AEKey getWhat() {
        return what;
    }

    public long getStoredAmount() {
        return storedAmount;
    }

    public boolean isCraftable() {
        return craftable;
    }
}
