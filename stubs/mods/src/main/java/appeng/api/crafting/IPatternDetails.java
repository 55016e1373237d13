// Stand-in for AE2's IPatternDetails: called members only.
package appeng.api.crafting;

public interface IPatternDetails {
}
