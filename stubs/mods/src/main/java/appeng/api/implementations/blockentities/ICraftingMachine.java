// Stand-in for AE2's ICraftingMachine: called members only.
package appeng.api.implementations.blockentities;

public interface ICraftingMachine {
}
