/*
 * Registers four mob effects in the thaumic_tinkerer namespace. All four are backed by
 * InfusedPotionMobEffect and differ only in registry name, and the holders resolve once register
 * attaches MOB_EFFECTS to the mod event bus.
 */
package thaumic.tinkerer.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.effect.InfusedPotionMobEffect;

public final class TTMobEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "thaumic_tinkerer");

    /**
     * The constructor reference acts as the supplier, so each name gets its own effect instance,
     * created at registration time.
     */
    public static final DeferredHolder<MobEffect, InfusedPotionMobEffect> AER_INFUSED =
            MOB_EFFECTS.register("aer_infused", InfusedPotionMobEffect::new);
    public static final DeferredHolder<MobEffect, InfusedPotionMobEffect> IGNIS_INFUSED =
            MOB_EFFECTS.register("ignis_infused", InfusedPotionMobEffect::new);
    public static final DeferredHolder<MobEffect, InfusedPotionMobEffect> TERRA_INFUSED =
            MOB_EFFECTS.register("terra_infused", InfusedPotionMobEffect::new);
    public static final DeferredHolder<MobEffect, InfusedPotionMobEffect> AQUA_INFUSED =
            MOB_EFFECTS.register("aqua_infused", InfusedPotionMobEffect::new);

    private TTMobEffects() {}

    /**
     * Needs the mod event bus, before registry events fire.
     */
    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}
