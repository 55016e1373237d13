// Stand-in for AE2's KeyTypeSelectionHost: a host with a key type selection.
package appeng.api.util;

public interface KeyTypeSelectionHost {
    KeyTypeSelection getKeyTypeSelection();
}
