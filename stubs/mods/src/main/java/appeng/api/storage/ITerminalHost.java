// Stand-in for AE2's ITerminalHost: called members only.
package appeng.api.storage;

public interface ITerminalHost {
}
