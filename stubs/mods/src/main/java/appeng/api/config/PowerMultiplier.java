// Stand-in for AE2's PowerMultiplier: called members only.
package appeng.api.config;

public enum PowerMultiplier {
}
