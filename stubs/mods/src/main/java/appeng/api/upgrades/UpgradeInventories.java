// Stand-in for AE2's UpgradeInventories: called members only.
package appeng.api.upgrades;

public class UpgradeInventories {
}
