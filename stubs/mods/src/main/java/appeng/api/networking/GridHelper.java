// Stand-in for AE2's GridHelper: called members only.
package appeng.api.networking;

public class GridHelper {
}
