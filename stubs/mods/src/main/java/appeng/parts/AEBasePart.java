// Stand-in for AE2's AEBasePart: called members only.
package appeng.parts;

public class AEBasePart {
}
