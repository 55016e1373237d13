// Stand-in for AE2's IClientRepo: the client-side copy of a terminal's grid contents.
package appeng.menu.me.common;

import java.util.Set;

public interface IClientRepo {
    Set<GridInventoryEntry> getAllEntries();
}
