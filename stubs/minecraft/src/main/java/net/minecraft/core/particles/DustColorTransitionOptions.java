// Stand-in for Minecraft's DustColorTransitionOptions: a dust particle fading from one colour to another.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) {
        super(fromColor, scale);
        this.toColor = toColor;
    }

    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST_COLOR_TRANSITION;
    }

    public Vector3f getToColor() {
        return toColor;
    }
}
