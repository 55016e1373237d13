// Stand-in for Minecraft's ColorParticleOption: a particle tinted with an ARGB colour.
package net.minecraft.core.particles;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public int color() {
        return color;
    }
}
