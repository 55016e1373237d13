// Stand-in for AE2's ItemModText: called members only.
package appeng.core.localization;

public enum ItemModText {
}
