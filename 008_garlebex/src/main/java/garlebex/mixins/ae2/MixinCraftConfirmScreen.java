package garlebex.mixins.ae2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import garlebex.client.ResearchGateOverlay;

/**
 * Suspends the CraftConfirmScreen's per-frame update while a research gate error is present.
 */
@Mixin(targets = "appeng.client.gui.me.crafting.CraftConfirmScreen", remap = false)
public abstract class MixinCraftConfirmScreen {

    /**
     * When a research gate error is active, cancel updateBeforeRender().
     */
    @Inject(method = "updateBeforeRender()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void garlebex$blockCpuBusyScreen(CallbackInfo ci) {
        // With the per-frame update skipped, the screen stays on the research error instead of
        // refreshing to AE2's CPU-busy state.
        if (ResearchGateOverlay.hasResearchGateError()) {
            ci.cancel();
        }
    }
}
