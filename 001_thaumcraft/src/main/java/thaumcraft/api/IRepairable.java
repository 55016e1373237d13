package thaumcraft.api;

/** Marks an item the repair enchantment may mend. */
public interface IRepairable {
}
