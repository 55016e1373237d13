package thaumcraft.mixin.compat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import thaumcraft.api.FlightAbilityManager;

@Pseudo
@Mixin(targets = "com.telvatix.taintedmagic.common.item.FlyteCharmItem", remap = false)
public abstract class FlyteCharmFlightCompatMixin {
    @Inject(method = "updateFlight", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void thaumcraft$preserveOwnedFlight(ServerPlayer player, CallbackInfo callback) {
        // Skips the charm's flight update entirely while another provider owns the player's
        // flight; the charm's own grant must not stop its own update.
        if (FlightAbilityManager.hasActiveFlightProvider(player,
                ResourceLocation.fromNamespaceAndPath("taintedmagic", "flyte_charm_flight"))) callback.cancel();
    }
}
