// Stand-in for AE2's IInWorldGridNodeHost: called members only.
package appeng.api.networking;

public interface IInWorldGridNodeHost {
}
