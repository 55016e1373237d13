/*
 * Declares the mod's particle types in one deferred register under the "thaumcraft" namespace.
 * Each holder exists as a static field at once, but its ParticleType is only created after
 * register attaches the register to the mod event bus and the registry event fires. Every type is
 * a SimpleParticleType carrying no extra data, and the false argument leaves it subject to the
 * normal particle limiter. Two lists group holders so callers can iterate them: one made by
 * registering an indexed family, one reusing holders declared earlier.
 */
package thaumcraft.common.registry;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TCParticles {
    /**
     * Must stay above every holder, because each holder's initialiser registers through it while
     * the class initialises from top to bottom.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, "thaumcraft");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ZEPHYR_SMOKE = PARTICLE_TYPES.register("zephyr_smoke", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> STREAM_BUBBLE = PARTICLE_TYPES.register("stream_bubble", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ALCHEMY_SLIMY_BUBBLE = PARTICLE_TYPES.register("alchemy_slimy_bubble", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EARTH_SPARKLE = PARTICLE_TYPES.register("earth_sparkle", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FOLLOWING_SPARKLE = PARTICLE_TYPES.register("following_sparkle", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOCK_RUNE = PARTICLE_TYPES.register("block_rune", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VENT = PARTICLE_TYPES.register("vent", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LEGACY_WISP = PARTICLE_TYPES.register("legacy_wisp", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LEGACY_SPARKLE = PARTICLE_TYPES.register("legacy_sparkle", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NITOR_SPARKLE = PARTICLE_TYPES.register("nitor_sparkle", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NITOR_WISP_LARGE = PARTICLE_TYPES.register("nitor_wisp_large", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NITOR_WISP_SMALL = PARTICLE_TYPES.register("nitor_wisp_small", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIREBALL_TRAIL = PARTICLE_TYPES.register("fireball_trail", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_SHARD_FRAGMENT = PARTICLE_TYPES.register("frost_shard_fragment", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EARTH_SHOCK_SPARK = PARTICLE_TYPES.register("earth_shock_spark", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LOCK_SPARKLE = PARTICLE_TYPES.register("lock_sparkle", () -> new SimpleParticleType(false));
    /**
     * Produces exactly the same kind of holder as the explicit register calls above; the two
     * styles are interchangeable.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LEGACY_GENERIC = simple("legacy_generic");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SMOKE_SPIRAL = simple("smoke_spiral");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ESSENTIA_TRAIL = simple("essentia_trail");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SCORCH = simple("scorch");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SWARM = simple("swarm");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_RUNE = simple("shield_rune");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SONIC = simple("sonic");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TAINT_DROPLET = simple("taint_droplet");
    /**
     * Registers six types named primal_burst_wisp_0 to primal_burst_wisp_5 in index order, so list
     * position i holds the holder whose name ends in i; the list returned by toList cannot be
     * modified.
     */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> PRIMAL_BURST_WISPS = IntStream.range(0, 6)
            .mapToObj(index -> PARTICLE_TYPES.register("primal_burst_wisp_" + index, () -> new SimpleParticleType(false)))
            .toList();
    /**
     * Registers nothing new; it only references eleven holders declared above. Those holders must
     * already be assigned when this line runs, because List.of throws on a null element.
     */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> LEGACY_EFFECT_PARTICLES = List.of(
            LEGACY_GENERIC, LEGACY_SPARKLE, LEGACY_WISP, SMOKE_SPIRAL, ESSENTIA_TRAIL, SHIELD_RUNE,
            SCORCH, SONIC, SWARM, VENT, TAINT_DROPLET);

    private TCParticles() {}

    /**
     * Shared factory for the later holders: a plain registration under the given path with the
     * same limiter setting as the explicit ones.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> simple(String name) {
        return PARTICLE_TYPES.register(name, () -> new SimpleParticleType(false));
    }

    /**
     * Must be called once with the mod event bus during mod construction; until then no holder
     * resolves to a value.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
