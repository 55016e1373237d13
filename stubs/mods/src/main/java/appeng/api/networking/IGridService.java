// Stand-in for AE2's IGridService: called members only.
package appeng.api.networking;

public interface IGridService {
}
