// Stand-in for AE2's KeyTypeSelectionHost: called members only.
package appeng.api.util;

public interface KeyTypeSelectionHost {
}
