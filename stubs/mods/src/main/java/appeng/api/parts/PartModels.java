// Stand-in for AE2's PartModels: called members only.
package appeng.api.parts;

public class PartModels {
}
