// Stand-in for AE2's AEConfig: called members only.
package appeng.core;

public class AEConfig {
}
