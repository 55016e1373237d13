/*
 * Runs at the start of a static toGenericStack conversion and supplies an essentia stack when the
 * JEI ingredient carries essentia; otherwise the original conversion proceeds. Two shapes are
 * recognised: an aspect ingredient, whose aspect is resolved to an id by reflection and made into
 * a key, and an ItemStack that unwraps to a generic stack holding an essentia key.
 */
package garlebex.mixins.eap;

import appeng.api.stacks.GenericStack;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.api.aspects.Aspect;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;
import garlebex.integration.jei.AspectIngredient;

/**
 * Mixin on EAP's InputEvents so that essentia JEI ingredients convert to
 * AEssentiaKey stacks in toGenericStack.
 */
@Mixin(targets = "com.extendedae_plus.client.InputEvents", remap = false)
public abstract class MixinEAPInputEvents {
    @Inject(method = "toGenericStack(Ljava/lang/Object;)Lappeng/api/stacks/GenericStack;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void thE$essentiaToGenericStack(Object typed, CallbackInfoReturnable<GenericStack> cir) {
        // Objects that are not JEI typed ingredients go straight to the original method.
        if (typed instanceof ITypedIngredient<?>) {
            ITypedIngredient<?> typedIngredient = (ITypedIngredient<?>) typed;
            Object value = typedIngredient.getIngredient();

            // Direct aspect ingredient
            AEssentiaKey key = null;
            // A null aspect or a null id from the lookup leaves key null, so no result is set.
            if (value instanceof AspectIngredient ai && ai.aspect() != null) {
                Aspect aspect = ai.aspect();
                ResourceLocation id = TCReflection.getAspectId(aspect);
                if (id != null) {
                    key = AEssentiaKey.of(id);
                }
            }

            // ItemStack wrapping a generic stack
            else if (value instanceof ItemStack) {
                // For ordinary items unwrapItemStack can yield null, which the check handles;
                // wrapped stacks of other key types are ignored.
                GenericStack wrapped = GenericStack.unwrapItemStack((ItemStack) value);
                if (wrapped != null && wrapped.what() instanceof AEssentiaKey) {
                    key = (AEssentiaKey) wrapped.what();
                }
            }

            if (key != null) {
                // The amount is fixed at 1 whatever the wrapped stack held; setReturnValue cancels
                // the original body.
                cir.setReturnValue(new GenericStack(key, 1L));
            }
        }
    }
}
