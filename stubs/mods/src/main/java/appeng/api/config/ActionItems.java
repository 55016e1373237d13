// Stand-in for AE2's ActionItems: called members only.
package appeng.api.config;

public enum ActionItems {
}
