// Stand-in for AE2's ILinkStatus: whether a terminal is connected to a grid.
package appeng.api.storage;

@FunctionalInterface
public interface ILinkStatus {
    boolean connected();

    static ILinkStatus of(boolean connected) {
        return () -> connected;
    }
}
