// Stand-in for AE2's IActionSource: called members only.
package appeng.api.networking.security;

public interface IActionSource {
}
