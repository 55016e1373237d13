// Stand-in for AE2's AECableType: the kind of cable a host connects with.
package appeng.api.util;

public enum AECableType {
    NONE, GLASS, COVERED, SMART, DENSE_COVERED, DENSE_SMART
}
