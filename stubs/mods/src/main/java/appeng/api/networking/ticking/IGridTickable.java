// Stand-in for AE2's IGridTickable: called members only.
package appeng.api.networking.ticking;

public interface IGridTickable {
}
