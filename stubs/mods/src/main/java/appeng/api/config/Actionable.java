// Stand-in for AE2's Actionable: called members only.
package appeng.api.config;

public enum Actionable {
}
