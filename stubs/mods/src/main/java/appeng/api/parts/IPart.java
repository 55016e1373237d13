// Stand-in for AE2's IPart: called members only.
package appeng.api.parts;

public interface IPart {
}
