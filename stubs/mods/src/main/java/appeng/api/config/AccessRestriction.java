// Stand-in for AE2's AccessRestriction: called members only.
package appeng.api.config;

public enum AccessRestriction {
}
