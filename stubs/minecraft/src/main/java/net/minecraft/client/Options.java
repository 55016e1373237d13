// Stand-in for Minecraft's Options: the client settings, held as plain fields with their default values.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0D);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public OptionInstance<GraphicsStatus> graphicsMode() {
        return graphicsMode;
    }

    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }

    public int getEffectiveRenderDistance() {
        // Always the option's value, 12 by default, unlike the game, which caps it at the view
        // distance a server sends.
        return renderDistance.get();
    }
}
