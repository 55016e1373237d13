// Stand-in for AE2's GridLinkables: called members only.
package appeng.api.features;

public class GridLinkables {
}
