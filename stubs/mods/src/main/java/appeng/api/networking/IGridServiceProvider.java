// Stand-in for AE2's IGridServiceProvider: called members only.
package appeng.api.networking;

public interface IGridServiceProvider {
}
