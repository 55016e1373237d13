// Stand-in for AE2's IEnergySource: called members only.
package appeng.api.networking.energy;

public interface IEnergySource {
}
