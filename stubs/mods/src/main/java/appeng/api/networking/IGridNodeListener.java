// Stand-in for AE2's IGridNodeListener: called members only.
package appeng.api.networking;

public interface IGridNodeListener {
}
