// Stand-in for AE2's IManagedGridNode: called members only.
package appeng.api.networking;

public interface IManagedGridNode {
}
