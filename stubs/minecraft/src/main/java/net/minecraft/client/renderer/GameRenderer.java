// Stand-in for Minecraft's GameRenderer: the built-in shader programs by name, the main camera and the held-item renderer; nothing is drawn.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance PARTICLE = new ShaderInstance("particle");

    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    /** Draws a frame: with a level, the player's hands in first person; nothing is drawn. */
    public void render(net.minecraft.client.DeltaTracker deltaTracker, boolean renderLevel) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (renderLevel && minecraft.player != null && minecraft.options.getCameraType().isFirstPerson()) {
            itemInHandRenderer.renderHandsWithItems(deltaTracker.getGameTimeDeltaPartialTick(true), new com.mojang.blaze3d.vertex.PoseStack(),
                    minecraft.renderBuffers().bufferSource(), minecraft.player, 0xF000F0);
        }
    }

    public net.minecraft.client.Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getParticleShader() {
        return PARTICLE;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }
}
