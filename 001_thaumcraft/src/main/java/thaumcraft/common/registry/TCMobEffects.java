/*
 * Registers the mod's status effects under the thaumcraft namespace through one deferred register.
 * Each holder is typed to its concrete effect class, so callers can reach that class's own
 * members. The effect objects are built by their suppliers only when the register runs on the mod
 * event bus, and register(IEventBus) attaches it there.
 */
package thaumcraft.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.effects.BlurredVisionMobEffect;
import thaumcraft.common.effects.DeathGazeMobEffect;
import thaumcraft.common.effects.FluxTaintMobEffect;
import thaumcraft.common.effects.InfectiousVisExhaustionMobEffect;
import thaumcraft.common.effects.SunScornedMobEffect;
import thaumcraft.common.effects.ThaumarhiaMobEffect;
import thaumcraft.common.effects.UnnaturalHungerMobEffect;
import thaumcraft.common.effects.VisExhaustionMobEffect;
import thaumcraft.common.effects.WarpWardMobEffect;

/**
 * The mod's status effects, one holder per effect class.
 */
public final class TCMobEffects {
    /**
     * Declared before the holders because static fields initialise in order; the register calls
     * below would fail if it were not yet set.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "thaumcraft");

    /**
     * Each string becomes the registry path, so this effect's id is thaumcraft:flux_taint, and
     * changing a name changes the id.
     */
    public static final DeferredHolder<MobEffect, FluxTaintMobEffect> FLUX_TAINT =
            MOB_EFFECTS.register("flux_taint", FluxTaintMobEffect::new);
    public static final DeferredHolder<MobEffect, VisExhaustionMobEffect> VIS_EXHAUSTION =
            MOB_EFFECTS.register("vis_exhaustion", VisExhaustionMobEffect::new);
    public static final DeferredHolder<MobEffect, InfectiousVisExhaustionMobEffect> INFECTIOUS_VIS_EXHAUSTION =
            MOB_EFFECTS.register("infectious_vis_exhaustion", InfectiousVisExhaustionMobEffect::new);
    public static final DeferredHolder<MobEffect, UnnaturalHungerMobEffect> UNNATURAL_HUNGER =
            MOB_EFFECTS.register("unnatural_hunger", UnnaturalHungerMobEffect::new);
    public static final DeferredHolder<MobEffect, WarpWardMobEffect> WARP_WARD =
            MOB_EFFECTS.register("warp_ward", WarpWardMobEffect::new);
    public static final DeferredHolder<MobEffect, DeathGazeMobEffect> DEATH_GAZE =
            MOB_EFFECTS.register("death_gaze", DeathGazeMobEffect::new);
    public static final DeferredHolder<MobEffect, BlurredVisionMobEffect> BLURRED_VISION =
            MOB_EFFECTS.register("blurred_vision", BlurredVisionMobEffect::new);
    public static final DeferredHolder<MobEffect, SunScornedMobEffect> SUN_SCORNED =
            MOB_EFFECTS.register("sun_scorned", SunScornedMobEffect::new);
    public static final DeferredHolder<MobEffect, ThaumarhiaMobEffect> THAUMARHIA =
            MOB_EFFECTS.register("thaumarhia", ThaumarhiaMobEffect::new);

    private TCMobEffects() {
    }

    /**
     * Must be called with the mod event bus; until the registry event has run, get() on any holder
     * above fails because the holder is not bound yet.
     */
    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}
