// Stand-in for AE2's GridFlags: called members only.
package appeng.api.networking;

public enum GridFlags {
}
