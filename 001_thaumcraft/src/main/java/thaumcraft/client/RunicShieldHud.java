/*
 * Holds the client's copy of the runic shield charge and maximum, and draws a row of rune icons
 * above the hotbar. update sets both values, and logout resets them to zero so a new session
 * starts with no HUD. The GUI handler reads the same two static fields each frame and draws
 * nothing unless both are positive and the player is not in creative mode. The number of runes
 * comes from a shared helper, and each rune gets a pulsing tinted glyph over a fixed background
 * tile.
 */
package thaumcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import thaumcraft.common.network.ClientHudInputContract;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class RunicShieldHud {

    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/particle/particles.png");

    /**
     * Always kept between 0 and maximum by update.
     */
    private static int charge;
    private static int maximum;

    private RunicShieldHud() {}

    public static void update(final int newCharge, final int newMaximum) {
        // The maximum is set first so that the charge is clamped against the new value: update(12,
        // 8) stores 8 and 8, and a negative maximum stores 0 and forces the charge to 0.
        maximum = Math.max(0, newMaximum);
        charge = Math.max(0, Math.min(maximum, newCharge));
    }

    public static int charge() {
        return charge;
    }

    public static int maximum() {
        return maximum;
    }

    @SubscribeEvent
    public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        update(0, 0);
    }

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        // Nothing is shown while a screen is open, the GUI is hidden, the player is in creative
        // mode, or there is no charge or capacity.
        if (minecraft.player == null
                || minecraft.screen != null
                || minecraft.options.hideGui
                || minecraft.player.getAbilities().instabuild
                || charge <= 0
                || maximum <= 0) {
            return;
        }

        final GuiGraphics graphics = event.getGuiGraphics();
        // Starts 91 pixels left of centre, the left edge of the 182-pixel vanilla hotbar, and 39
        // pixels up from the bottom.
        final int left = graphics.guiWidth() / 2 - 91;
        final int top = graphics.guiHeight() - 39;
        final int visibleRunes = ClientHudInputContract.visibleRunes(charge, maximum);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (int rune = 0; rune < visibleRunes; rune++) {
            // Runes step by 8 pixels while the backgrounds are 9 wide, so neighbouring backgrounds
            // overlap by one pixel.
            final int x = left + rune * 8;
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.blit(PARTICLES, x, top, 160.0F, 16.0F, 9, 9, 256, 256);
            // Alpha swings between 0.2 and 1.0; adding the rune index offsets each rune's phase so
            // the row shimmers unevenly.
            final float alpha = Mth.sin(minecraft.player.tickCount / 4.0F + rune) * 0.4F + 0.6F;
            RenderSystem.setShaderColor(1.0F, 0.75F, 0.24F, alpha);
            // Each rune takes its own 16×16 cell along the row at V 96 and is scaled down to 8×8
            // on screen.
            graphics.blit(PARTICLES, x, top, 8, 8, rune * 16.0F, 96.0F, 16, 16, 256, 256);
        }
        // Resets the shader colour so that later GUI drawing is not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
