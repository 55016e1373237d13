// Stand-in for AE2's IGridNode: called members only.
package appeng.api.networking;

public interface IGridNode {
}
