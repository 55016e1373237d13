// Stand-in for Jade's IPluginConfig: the player's tooltip options (none are read here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
