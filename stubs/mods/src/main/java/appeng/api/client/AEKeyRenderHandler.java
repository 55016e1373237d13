// Stand-in for AE2's AEKeyRenderHandler: called members only.
package appeng.api.client;

public interface AEKeyRenderHandler<T extends appeng.api.stacks.AEKey> {
}
