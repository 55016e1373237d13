// Stand-in for AE2's PatternDetailsHelper: called members only.
package appeng.api.crafting;

public class PatternDetailsHelper {
}
