// Stand-in for AE2's ITerminalHost: something a storage terminal menu shows the inventory of.
package appeng.api.storage;

public interface ITerminalHost {
    /** The storage the terminal shows and works on. */
    MEStorage getInventory();
}
