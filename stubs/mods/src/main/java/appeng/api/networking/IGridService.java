// Stand-in for AE2's IGridService: a service a grid offers (storage, energy, add-on services).
package appeng.api.networking;

public interface IGridService {
}
