// Stand-in for AE2's IPartHost: called members only.
package appeng.api.parts;

public interface IPartHost {
}
