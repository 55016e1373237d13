// Stand-in for AE2's PatternContainerGroup: called members only.
package appeng.api.implementations.blockentities;

public class PatternContainerGroup {
}
