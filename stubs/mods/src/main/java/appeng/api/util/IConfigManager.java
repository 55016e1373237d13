// Stand-in for AE2's IConfigManager: called members only.
package appeng.api.util;

public interface IConfigManager {
}
