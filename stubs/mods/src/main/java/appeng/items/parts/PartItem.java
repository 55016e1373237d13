// Stand-in for AE2's PartItem: called members only.
package appeng.items.parts;

public class PartItem<T extends appeng.api.parts.IPart> {
}
