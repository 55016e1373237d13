// Stand-in for AE2's RepoSlot: a terminal screen slot showing one entry of the grid repo.
package appeng.client.gui.me.common;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;

import appeng.menu.me.common.GridInventoryEntry;

public class RepoSlot extends Slot {
    private final GridInventoryEntry entry;

    public RepoSlot(GridInventoryEntry entry, int x, int y) {
        super(new SimpleContainer(1), 0, x, y);
        this.entry = entry;
    }

    public GridInventoryEntry getEntry() {
        return entry;
    }
}
