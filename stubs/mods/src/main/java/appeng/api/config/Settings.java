// Stand-in for AE2's Settings: called members only.
package appeng.api.config;

public class Settings {
}
