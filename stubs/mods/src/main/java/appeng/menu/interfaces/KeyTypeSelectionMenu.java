// Stand-in for AE2's KeyTypeSelectionMenu: a menu showing a host's key type selection, synced as a set.
package appeng.menu.interfaces;

import java.util.Set;

import appeng.api.stacks.AEKeyType;
import appeng.api.util.KeyTypeSelection;

public interface KeyTypeSelectionMenu {
    KeyTypeSelection getServerKeyTypeSelection();

    SyncedKeyTypes getClientKeyTypeSelection();

    record SyncedKeyTypes(Set<AEKeyType> keyTypes) {
        public SyncedKeyTypes() {
            this(Set.of());
        }
    }
}
