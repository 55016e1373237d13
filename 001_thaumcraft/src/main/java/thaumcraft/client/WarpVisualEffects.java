/*
 * Drives warp screen effects on the client from four hooks that share static state. The client
 * tick keeps a vignette countdown and a mist countdown and density; the HUD pre-render loads or
 * closes one post-processing chain per warp effect to match the player's effects and runs the
 * loaded ones; the HUD post-render eases a vignette brightness towards the countdown's target and
 * darkens the screen edges; the fog event pulls the far plane in while mist is active. The public
 * trigger methods start the countdowns, and resetResources drops chains and remembered load
 * failures after a resource reload. Without a player or level the countdowns and chains are
 * discarded.
 */
package thaumcraft.client;

import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import thaumcraft.Thaumcraft;
import thaumcraft.common.registry.TCMobEffects;

/** Client-only warp visuals backed by JSON post-effect chains, a vignette overlay and fog. */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class WarpVisualEffects {
    private static final ResourceLocation VIGNETTE = ResourceLocation.fromNamespaceAndPath(
            "thaumcraft", "textures/misc/vignette.png");

    /**
     * EnumMap keeps one chain per effect; a missing key means not loaded yet or closed.
     */
    private static final Map<WarpShader, PostChain> SHADER_CHAINS = new EnumMap<>(WarpShader.class);
    /**
     * Shaders that failed to load are not retried each frame; resetResources clears this set.
     */
    private static final EnumSet<WarpShader> FAILED_SHADERS = EnumSet.noneOf(WarpShader.class);
    /**
     * Size the chains were last resized to; -1 forces a resize once chains have been closed.
     */
    private static int shaderWidth = -1;
    private static int shaderHeight = -1;

    private static int warpVignetteTicks;
    private static float vignetteBrightness;

    private static boolean mistActive;
    private static int mistDuration;
    private static float mistDensity;

    private WarpVisualEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Leaving a world resets every countdown and closes the chains so nothing carries into the
        // next session.
        if (player == null || minecraft.level == null) {
            clearTransientState();
            closeShaderChains();
            return;
        }

        if (player.hasEffect(TCMobEffects.DEATH_GAZE)) {
            // While the effect lasts the timer is reset to 10 and decremented to 9 below, so the
            // vignette stays targeted on and drops about nine ticks after the effect ends.
            warpVignetteTicks = 10;
        }
        if (warpVignetteTicks > 0) {
            --warpVignetteTicks;
        }

        if (mistActive) {
            // Density uses the duration before it is decremented; mist stops once the duration
            // drops below zero, one tick after reaching 0.
            mistDensity = nextMistDensity(mistDensity, mistDuration);
            --mistDuration;
            if (mistDuration < 0) {
                mistActive = false;
                mistDensity = 0F;
            }
        }
    }

    @SubscribeEvent
    public static void renderPostEffects(RenderGuiEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            closeShaderChains();
            return;
        }

        // Chains are loaded or closed to match current effects first, so an effect that just ended
        // stops drawing this frame.
        syncShaderChains(minecraft, player);
        if (SHADER_CHAINS.isEmpty()) {
            return;
        }

        // Window size in framebuffer pixels, not GUI units; every chain is resized only when it
        // changes.
        int width = minecraft.getWindow().getWidth();
        int height = minecraft.getWindow().getHeight();
        if (width != shaderWidth || height != shaderHeight) {
            shaderWidth = width;
            shaderHeight = height;
            for (PostChain chain : SHADER_CHAINS.values()) {
                chain.resize(width, height);
            }
        }

        // Blend and depth are turned off for the full-screen passes and restored afterwards for
        // the HUD that follows.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();

        float partialTicks = event.getPartialTick().getGameTimeDeltaTicks();
        // Iterating the enum applies the chains in declaration order, so stacked effects composite
        // in a fixed order.
        for (WarpShader shader : WarpShader.values()) {
            PostChain chain = SHADER_CHAINS.get(shader);
            if (chain != null) {
                chain.process(partialTicks);
            }
        }

        // Rebind the main render target before vanilla HUD rendering.
        minecraft.getMainRenderTarget().bindWrite(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    @SubscribeEvent
    public static void renderDeathGazeVignette(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        // Ease the brightness slowly towards the current target.
        float target = warpVignetteTicks > 0 ? 1F : 0F;
        // Moves 1% of the remaining gap per frame: from 0 the first frame gives 0.01 and 0.5 is
        // reached after about 69 frames; near-zero values snap to 0 and skip drawing.
        vignetteBrightness += (target - vignetteBrightness) * 0.01F;
        if (vignetteBrightness <= 0.0001F) {
            vignetteBrightness = 0F;
            return;
        }

        // Adds a ±10% flicker driven by the player's tick count.
        float brightness = vignetteBrightness * (1F + Mth.sin(player.tickCount / 2F) * 0.1F);
        GuiGraphics graphics = event.getGuiGraphics();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // The colour becomes destination times one minus source colour, so bright texels darken
        // the screen and black texels leave it unchanged; alpha is taken from the source.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        // Scaling the texture colour by brightness makes the darkening grow with brightness.
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1F);
        // The 256×256 texture is stretched over the whole GUI area.
        graphics.blit(VIGNETTE, 0, 0, graphics.guiWidth(), graphics.guiHeight(),
                0F, 0F, 256, 256, 256, 256);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void renderWarpMist(ViewportEvent.RenderFog event) {
        if (!mistActive || mistDensity <= 0F) {
            return;
        }

        // At the maximum density 0.1 the far plane is 30 blocks; it never exceeds the vanilla
        // distance and never drops below 1, with the near plane set to 0.
        float farPlane = Math.min(event.getFarPlaneDistance(), mistFarPlane(mistDensity));
        event.setNearPlaneDistance(0F);
        event.setFarPlaneDistance(Math.max(1F, farPlane));
        // Cancelling the event is what makes NeoForge apply the changed fog distances.
        event.setCanceled(true);
    }

    public static void triggerWarpPulse() {
        // Extends the vignette to at least 100 ticks without cutting a longer countdown short.
        warpVignetteTicks = Math.max(warpVignetteTicks, 100);
    }

    public static void triggerLongMist() {
        // Sets the duration to 2400 outright; density is not reset, so an ongoing mist keeps its
        // current thickness.
        mistActive = true;
        mistDuration = 2400;
    }

    public static void triggerShortMist() {
        mistActive = true;
        // Only lengthens a shorter remaining mist to 200 ticks, never shortening a longer one.
        mistDuration = Math.max(mistDuration, 200);
    }

    public static float nextMistDensity(float currentDensity, int duration) {
        // Fade out over the last 100 ticks; otherwise ramp up to the maximum density.
        if (duration < 100) {
            // In the last 100 ticks density is 0.001 per remaining tick, e.g. duration 50 gives
            // 0.05; before that it rises 0.001 per tick to 0.1, taking 100 ticks from zero.
            return Math.max(0F, 0.1F * duration / 100F);
        }
        return currentDensity < 0.1F ? Math.min(0.1F, currentDensity + 0.001F) : currentDensity;
    }

    public static float mistFarPlane(float density) {
        // Zero or negative density means no limit; 0.05 gives a 60-block far plane.
        return density <= 0F ? Float.MAX_VALUE : 3F / density;
    }

    /**
     * Clearing the failures lets each shader retry against the reloaded resources on its next
     * frame.
     */
    static void resetResources() {
        closeShaderChains();
        FAILED_SHADERS.clear();
    }

    /**
     * Active effects load their chain, inactive ones are closed at once.
     */
    private static void syncShaderChains(Minecraft minecraft, LocalPlayer player) {
        for (WarpShader shader : WarpShader.values()) {
            if (shader.isActive(player)) {
                loadShaderChain(minecraft, shader);
            } else {
                closeShaderChain(shader);
            }
        }
    }

    private static void loadShaderChain(Minecraft minecraft, WarpShader shader) {
        // Skips loaded chains and earlier failures so the file is not reread or the warning
        // relogged every frame.
        if (SHADER_CHAINS.containsKey(shader) || FAILED_SHADERS.contains(shader)) {
            return;
        }
        try {
            PostChain chain = new PostChain(
                    minecraft.getTextureManager(),
                    minecraft.getResourceManager(),
                    minecraft.getMainRenderTarget(),
                    shader.resource);
            // Sized to the window on creation so the first pass matches the screen.
            chain.resize(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
            SHADER_CHAINS.put(shader, chain);
        } catch (IOException | JsonSyntaxException exception) {
            FAILED_SHADERS.add(shader);
            Thaumcraft.LOGGER.warn("Unable to load TC4 warp shader {}", shader.resource, exception);
        }
    }

    private static void closeShaderChain(WarpShader shader) {
        PostChain chain = SHADER_CHAINS.remove(shader);
        if (chain != null) {
            chain.close();
        }
    }

    private static void closeShaderChains() {
        for (PostChain chain : SHADER_CHAINS.values()) {
            chain.close();
        }
        SHADER_CHAINS.clear();
        // Resetting the stored size makes the next set of chains resize when first rendered.
        shaderWidth = -1;
        shaderHeight = -1;
    }

    private static void clearTransientState() {
        warpVignetteTicks = 0;
        vignetteBrightness = 0F;
        mistActive = false;
        mistDuration = 0;
        mistDensity = 0F;
    }

    /**
     * Each constant names a JSON chain under shaders/post in the thaumcraft namespace and is
     * active while the player has the matching effect.
     */
    private enum WarpShader {
        DEATH_GAZE("desaturatetc.json") {
            @Override
            boolean isActive(LocalPlayer player) {
                return player.hasEffect(TCMobEffects.DEATH_GAZE);
            }
        },
        BLURRED_VISION("blurtc.json") {
            @Override
            boolean isActive(LocalPlayer player) {
                return player.hasEffect(TCMobEffects.BLURRED_VISION);
            }
        },
        UNNATURAL_HUNGER("hunger.json") {
            @Override
            boolean isActive(LocalPlayer player) {
                return player.hasEffect(TCMobEffects.UNNATURAL_HUNGER);
            }
        },
        SUN_SCORNED("sunscorned.json") {
            @Override
            boolean isActive(LocalPlayer player) {
                return player.hasEffect(TCMobEffects.SUN_SCORNED);
            }
        };

        private final ResourceLocation resource;

        WarpShader(String fileName) {
            resource = ResourceLocation.fromNamespaceAndPath(
                    "thaumcraft", "shaders/post/" + fileName);
        }

        abstract boolean isActive(LocalPlayer player);
    }
}
