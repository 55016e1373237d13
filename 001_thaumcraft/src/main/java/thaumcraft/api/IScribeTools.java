package thaumcraft.api;

/** Marks an item that serves as scribing tools for research notes. */
public interface IScribeTools {
}
