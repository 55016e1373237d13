package garlebex.mixins.ae2;

import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.parts.reporting.AbstractTerminalPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.parts.EssentiaTerminalPart;

/**
 * Ensures that essentia is NOT enabled on terminals other than the essentia terminal. Injects into the constructor
 * and readFromNBT so essentia stays disabled after loading.
 */
@Mixin(AbstractTerminalPart.class)
public abstract class MixinAbstractTerminalPart implements KeyTypeSelectionHost {
    @Inject(method = "<init>", at = @At("TAIL"))
    private void removeEssentiaFromRegularTerminal(CallbackInfo ci) {
        // The essentia terminal subclass keeps essentia; every other terminal has it switched off.
        if ((Object) this instanceof EssentiaTerminalPart)
            return;
        doDisableEssentia();
    }

    /**
     * Loading saved data could turn essentia back on, so it is disabled again after the read.
     */
    @Inject(method = "readFromNBT", at = @At("TAIL"))
    private void onReadFromNBT(CallbackInfo ci) {
        if ((Object) this instanceof EssentiaTerminalPart)
            return;
        doDisableEssentia();
    }

    private void doDisableEssentia() {
        try {
            KeyTypeSelection sel = this.getKeyTypeSelection();
            // An IllegalArgumentException means this selection does not list essentia, so there is
            // nothing to turn off.
            try {
                if (sel.isEnabled(AEssentiaKeyType.INSTANCE)) {
                    sel.setEnabled(AEssentiaKeyType.INSTANCE, false);
                }
            } catch (IllegalArgumentException ignored) {
                // Essentia type not part of this selection; nothing to disable
            }
        } catch (Exception ignored) {
            // If anything goes wrong, just leave as-is
        }
    }
}
