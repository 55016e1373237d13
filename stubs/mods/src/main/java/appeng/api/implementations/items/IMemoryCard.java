// Stand-in for AE2's IMemoryCard: called members only.
package appeng.api.implementations.items;

public interface IMemoryCard {
}
