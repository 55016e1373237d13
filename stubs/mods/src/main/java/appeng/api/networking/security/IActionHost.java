// Stand-in for AE2's IActionHost: called members only.
package appeng.api.networking.security;

public interface IActionHost {
}
