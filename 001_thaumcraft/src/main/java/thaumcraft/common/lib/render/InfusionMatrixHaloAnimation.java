/*
 * Pure functions turn a craft counter into halo values: progress reaches 1 at count 50, spin turns
 * 0.72 degrees per count (360 at 500), and each ray's sway and pulse are sines offset by ray
 * index.
 */
package thaumcraft.common.lib.render;

import net.minecraft.util.Mth;

/** Animation math for the infusion matrix halo. */
public final class InfusionMatrixHaloAnimation {
    private InfusionMatrixHaloAnimation() {
    }

    public static float progress(float craftCount) {
        return Mth.clamp(craftCount / 50.0F, 0.0F, 1.0F);
    }

    public static float spinDegrees(float craftCount) {
        return craftCount * 0.72F;
    }

    public static float swayDegrees(float craftCount, int ray, float speed, float amplitude) {
        return Mth.sin((craftCount * speed) + (ray * 1.618034F)) * amplitude;
    }

    public static float pulse(float craftCount, int ray) {
        return 1.0F + Mth.sin((craftCount * 0.143F) + (ray * 1.371F)) * 0.09F;
    }
}
