// Stand-in for AE2's IBasicCellItem: called members only.
package appeng.api.storage.cells;

public interface IBasicCellItem {
}
