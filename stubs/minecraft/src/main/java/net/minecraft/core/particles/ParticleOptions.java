// Stand-in for Minecraft's ParticleOptions: what a particle spawn names (its type and any extra values).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
