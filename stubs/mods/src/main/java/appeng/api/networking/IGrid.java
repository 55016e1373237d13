// Stand-in for AE2's IGrid: called members only.
package appeng.api.networking;

public interface IGrid {
}
