// Stand-in for AE2's MemoryCardMessages: called members only.
package appeng.api.implementations.items;

public enum MemoryCardMessages {
}
