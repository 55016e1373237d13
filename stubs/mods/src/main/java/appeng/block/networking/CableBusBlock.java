// Stand-in for AE2's CableBusBlock: called members only.
package appeng.block.networking;

public class CableBusBlock {
}
