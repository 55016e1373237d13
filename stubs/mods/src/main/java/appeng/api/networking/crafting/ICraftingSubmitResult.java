// Stand-in for AE2's ICraftingSubmitResult: whether a job started, and why not.
package appeng.api.networking.crafting;

public interface ICraftingSubmitResult {
    boolean successful();

    CraftingSubmitErrorCode errorCode();
}
