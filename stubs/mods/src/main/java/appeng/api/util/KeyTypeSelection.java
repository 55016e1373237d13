// Stand-in for AE2's KeyTypeSelection: called members only.
package appeng.api.util;

public class KeyTypeSelection {
}
