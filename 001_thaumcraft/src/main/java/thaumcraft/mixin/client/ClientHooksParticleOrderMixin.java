/*
 * Wraps NeoForge's particle render type comparator so that legacy layers get a fixed order.
 * Vanilla types keep NeoForge's ordering, legacy layers sort by their layer number, and CUSTOM is
 * drawn after any legacy layer that is not vanilla.
 */
package thaumcraft.mixin.client;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.particle.ParticleRenderType;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.client.particles.LegacyParticleRenderTypes;

@Mixin(value = ClientHooks.class, remap = false)
abstract class ClientHooksParticleOrderMixin {
    @Inject(method = "makeParticleRenderTypeComparator", at = @At("RETURN"), cancellable = true)
    private static void thaumcraft$stabilizeParticleLayerOrder(List<ParticleRenderType> vanillaOrder, CallbackInfoReturnable<Comparator<ParticleRenderType>> callback) {
        // The original comparator is kept for vanilla pairs, for ties between legacy layers and
        // for pairs that have no legacy order.
        Comparator<ParticleRenderType> fallback = callback.getReturnValue();
        callback.setReturnValue((left, right) -> {
            // Identical types return 0 at once, so CUSTOM compared with itself never reaches the
            // checks that return ±1.
            if (left == right) {
                return 0;
            }

            boolean leftCustom = left == ParticleRenderType.CUSTOM;
            boolean rightCustom = right == ParticleRenderType.CUSTOM;
            boolean leftVanilla = vanillaOrder.contains(left);
            boolean rightVanilla = vanillaOrder.contains(right);
            int leftOrder = LegacyParticleRenderTypes.legacyLayerOrder(left);
            int rightOrder = LegacyParticleRenderTypes.legacyLayerOrder(right);

            // CUSTOM against a non-vanilla legacy layer with order 2 returns 1, so CUSTOM is drawn
            // after it; the next check is the mirror case.
            if (leftCustom && !rightVanilla && rightOrder >= 0) {
                return 1;
            }
            if (rightCustom && !leftVanilla && leftOrder >= 0) {
                return -1;
            }
            if (leftVanilla || rightVanilla) {
                return fallback.compare(left, right);
            }
            // Two legacy layers with orders 0 and 3 compare to -1; equal orders fall back to the
            // original comparator.
            if (leftOrder >= 0 && rightOrder >= 0) {
                int order = Integer.compare(leftOrder, rightOrder);
                return order != 0 ? order : fallback.compare(left, right);
            }
            // A legacy layer sorts before an unordered modded type.
            if (leftOrder >= 0) {
                return -1;
            }
            if (rightOrder >= 0) {
                return 1;
            }

            return fallback.compare(left, right);
        });
    }
}
