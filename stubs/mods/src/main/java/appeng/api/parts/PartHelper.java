// Stand-in for AE2's PartHelper: called members only.
package appeng.api.parts;

public class PartHelper {
}
