// Stand-in for Minecraft's ParticleEngine: the providers per particle type and the live particles, ticked each client tick; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private ClientLevel level;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Gives the provider the type's sprites: one sprite named after the type's id in the particle atlas. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Minecraft instead fills this set from the type's particle description on resource
        // reload, often with several sprites.
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES, id, 0.0F, 0.0F, 1.0F, 1.0F);
        SpriteSet sprites = new SpriteSet() {
            @Override
            public TextureAtlasSprite get(int age, int lifetime) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprite;
            }
        };
        providers.put(type, registration.create(sprites));
    }

    /**
     * Adds straight to the live list, unlike Minecraft, which queues new particles until the next
     * tick and caps how many each render type keeps.
     */
    public void add(Particle particle) {
        if (particle != null) {
            particles.add(particle);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        add(particle);
        return particle;
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
