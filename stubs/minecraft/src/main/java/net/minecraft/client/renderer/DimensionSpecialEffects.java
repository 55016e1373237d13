// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky and fog look (cloud height, sky type, lighting).
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    /** The effects registered per dimension type effects id. */
    public static final java.util.Map<net.minecraft.resources.ResourceLocation, DimensionSpecialEffects> EFFECTS = new java.util.HashMap<>();

    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
            boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /**
     * Gives null for an id with no effects, and the map starts empty; Minecraft falls back to the
     * overworld effects.
     */
    public static DimensionSpecialEffects forType(net.minecraft.resources.ResourceLocation effectsLocation) {
        return EFFECTS.get(effectsLocation);
    }

    public float getCloudHeight() {
        return cloudLevel;
    }

    public boolean hasGround() {
        return hasGround;
    }

    public SkyType skyType() {
        return skyType;
    }

    public boolean forceBrightLightmap() {
        return forceBrightLightmap;
    }

    public boolean constantAmbientLight() {
        return constantAmbientLight;
    }

    /**
     * Always null; Minecraft gives a sunrise colour while the sun is near the horizon.
     */
    public float[] getSunriseColor(float timeOfDay, float partialTick) {
        return null;
    }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int z);

    /** NeoForge's hook to change the lightmap colour of one light pair; by default nothing changes. */
    public void adjustLightmapColors(net.minecraft.client.multiplayer.ClientLevel level, float partialTicks, float skyDarken,
            float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, org.joml.Vector3f colors) {
    }

    public enum SkyType {
        NONE,
        NORMAL,
        END
    }
}
