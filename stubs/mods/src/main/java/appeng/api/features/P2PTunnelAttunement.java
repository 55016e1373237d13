// Stand-in for AE2's P2PTunnelAttunement: called members only.
package appeng.api.features;

public class P2PTunnelAttunement {
}
