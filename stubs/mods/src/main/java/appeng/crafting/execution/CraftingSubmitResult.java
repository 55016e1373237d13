// Stand-in for AE2's CraftingSubmitResult: the outcome of submitting a crafting job.
package appeng.crafting.execution;

import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingSubmitResult;

/**
 * Only an error code, null meaning success; AE2's result also carries error details.
 */
public record CraftingSubmitResult(CraftingSubmitErrorCode errorCode) implements ICraftingSubmitResult {
    public static final CraftingSubmitResult SUCCESS = new CraftingSubmitResult(null);

    public static CraftingSubmitResult simpleError(CraftingSubmitErrorCode code) {
        return new CraftingSubmitResult(code);
    }

    @Override
    public boolean successful() {
        return errorCode == null;
    }
}
