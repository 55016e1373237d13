/*
 * Adds essentia handling to ConfigMenuInventory's stack conversion. The hook runs as
 * convertToSuitableStack returns and only acts when the method produced null, the stack is
 * non-empty and the wrapped inventory accepts the essentia key type. When the item is an essentia
 * container holding at least one aspect, it replaces the null result with a stack of that aspect's
 * key and amount. In every other case the original result is kept.
 */
package garlebex.mixins.ae2;

import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.util.ConfigMenuInventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.integration.tc.TCReflection;

/**
 * Mixes into {@link ConfigMenuInventory#convertToSuitableStack} so that an Essentia Container placed in a config
 * slot that supports essentia produces an {@link AEssentiaKey} stack of the first contained aspect when no other
 * conversion applied.
 */
@Mixin(ConfigMenuInventory.class)
public abstract class MixinConfigMenuInventory {

    /**
     * The config inventory behind the menu, used here only to ask whether essentia keys are
     * allowed.
     */
    @Shadow(remap = false)
    @Final
    private GenericStackInv inv;

    @Inject(method = "convertToSuitableStack", at = @At("RETURN"), cancellable = true)
    private void convertEssentiaContainer(ItemStack stack, CallbackInfoReturnable<@Nullable GenericStack> cir) {
        // Any conversion the original method already made wins; essentia is only a fallback.
        if (cir.getReturnValue() != null) {
            return;
        }
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (!this.inv.isSupportedType(AEssentiaKeyType.INSTANCE)) {
            return;
        }
        if (stack.getItem() instanceof IEssentiaContainerItem container) {
            AspectList aspects = container.getAspects(stack);
            if (aspects == null || aspects.size() == 0) {
                return;
            }
            // Only the first listed aspect is used; a jar holding two aspects yields a stack of
            // the first alone.
            Aspect aspect = aspects.getAspects()[0];
            if (aspect == null) {
                return;
            }
            // An aspect whose id cannot be resolved leaves the result null, so the slot stays
            // unconverted.
            ResourceLocation aspectId = TCReflection.getAspectId(aspect);
            if (aspectId == null) {
                return;
            }
            AEssentiaKey key = AEssentiaKey.of(aspectId);
            // The stack amount is the container's own count, so 32 of an aspect becomes a 32-unit
            // stack.
            long amount = aspects.getAmount(aspect);
            cir.setReturnValue(new GenericStack(key, amount));
        }
    }
}
