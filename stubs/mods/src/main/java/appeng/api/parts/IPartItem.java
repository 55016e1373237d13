// Stand-in for AE2's IPartItem: called members only.
package appeng.api.parts;

public interface IPartItem<P extends appeng.api.parts.IPart> {
}
