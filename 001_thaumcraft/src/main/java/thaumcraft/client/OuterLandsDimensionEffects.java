/*
 * Sets a dimension's look with no sky, no sunrise tint and fog at every column. The fog uses one
 * fixed colour, scaled by brightness and ignoring the biome's fog colour.
 */
package thaumcraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class OuterLandsDimensionEffects extends DimensionSpecialEffects {

    private static final Vec3 FOG = new Vec3(0.09411764705882353D, 0.07529411764705882D, 0.09411764705882353D);

    public OuterLandsDimensionEffects() {
        // Cloud level 1.0, no ground, no sky rendering, no forced bright lightmap and no constant
        // ambient light.
        super(1.0F, false, SkyType.NONE, false, false);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(final Vec3 biomeFogColor, final float brightness) {
        // Brightness is clamped, then mapped into 0.06..1.0 so the fog never turns fully black;
        // brightness 0.5 gives a scale of 0.53.
        final double scale = Mth.clamp(brightness, 0.0F, 1.0F) * 0.94D + 0.06D;
        return FOG.scale(scale);
    }

    @Override
    public boolean isFoggyAt(final int x, final int z) {
        return true;
    }

    @Nullable
    @Override
    public float[] getSunriseColor(final float timeOfDay, final float partialTick) {
        // Returning null means no sunrise or sunset colouring is drawn.
        return null;
    }
}
