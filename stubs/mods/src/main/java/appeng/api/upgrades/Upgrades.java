// Stand-in for AE2's Upgrades: called members only.
package appeng.api.upgrades;

public class Upgrades {
}
