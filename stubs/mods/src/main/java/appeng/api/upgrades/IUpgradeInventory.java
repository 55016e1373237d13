// Stand-in for AE2's IUpgradeInventory: called members only.
package appeng.api.upgrades;

public interface IUpgradeInventory {
}
