// Stand-in for AE2's AECableType: called members only.
package appeng.api.util;

public enum AECableType {
}
