// Stand-in for AE2's AEBaseBlockEntity: called members only.
package appeng.blockentity;

public class AEBaseBlockEntity {
}
