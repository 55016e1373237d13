// Stand-in for AE2's AECapabilities: called members only.
package appeng.api;

public class AECapabilities {
}
