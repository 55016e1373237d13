// Stand-in for AE2's IConfigurableObject: something with settings.
package appeng.api.util;

public interface IConfigurableObject {
    IConfigManager getConfigManager();
}
