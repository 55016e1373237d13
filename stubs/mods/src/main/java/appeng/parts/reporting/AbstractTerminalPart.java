// Stand-in for AE2's AbstractTerminalPart: called members only.
package appeng.parts.reporting;

public class AbstractTerminalPart {
}
