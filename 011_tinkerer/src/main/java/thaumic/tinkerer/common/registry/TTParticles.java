/*
 * Registers two simple particle types that carry no extra data, under the thaumic_tinkerer
 * namespace, and attaches them through register.
 */
package thaumic.tinkerer.common.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TTParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "thaumic_tinkerer");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHADOW_SPARK =
        PARTICLE_TYPES.register("shadow_spark", () -> new SimpleParticleType(false));

    /**
     * true overrides the client's particle limiter, so this spiral still spawns where
     * SHADOW_SPARK, built with false, may be culled by reduced particle settings.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> UPRISING_SMOKE_SPIRAL =
        PARTICLE_TYPES.register("uprising_smoke_spiral", () -> new SimpleParticleType(true));

    private TTParticles() {}

    public static void register(IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
