// Stand-in for Jade's IWailaPlugin: the common (server data) and client (tooltip) registration callbacks.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
