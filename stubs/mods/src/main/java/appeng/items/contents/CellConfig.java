// Stand-in for AE2's CellConfig: called members only.
package appeng.items.contents;

public class CellConfig {
}
