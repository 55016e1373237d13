// Stand-in for AE2's IEnergyService: called members only.
package appeng.api.networking.energy;

public interface IEnergyService {
}
