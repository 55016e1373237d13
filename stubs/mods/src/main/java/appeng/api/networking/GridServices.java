// Stand-in for AE2's GridServices: called members only.
package appeng.api.networking;

public class GridServices {
}
