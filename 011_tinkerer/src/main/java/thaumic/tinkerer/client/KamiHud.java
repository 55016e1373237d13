/*
 * Draws the client HUD's soul-heart row above the food bar and a fading, colour-cycling tool-mode
 * message, and lifts the food, vehicle-health and air bars while any hearts are shown.
 * registerLayers runs on the mod bus. It installs setTooltip as the sink for ToolModeHudNotifier
 * and wraps or registers the GUI layers. The static fields are shared: setTooltip writes the
 * message and resets its timer, clientTick counts the timer down and advances the colour clock,
 * and renderToolMode reads all three each frame.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import thaumic.tinkerer.common.item.LegacyToolModeHudContract;
import thaumic.tinkerer.common.item.SoulHeartData;
import thaumic.tinkerer.common.item.ToolModeHudNotifier;
import thaumic.tinkerer.common.layout.LegacyKamiClientLayout;

@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KamiHud {
    private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "kami_hud");
    private static final ResourceLocation TOOL_MODE_LAYER = ResourceLocation
            .fromNamespaceAndPath("thaumic_tinkerer", "tool_mode_hud");
    private static final ResourceLocation HEARTS = ResourceLocation
            .fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/soul_hearts.png");
    /**
     * Last message received, or null before the first one; renderToolMode draws nothing while it
     * is null or empty.
     */
    private static String currentTooltip;
    /**
     * Ticks the message has left, set to 400 (20 × 20, twenty seconds at 20 ticks per second) by a
     * new message and counted down to zero by clientTick.
     */
    private static int tooltipDisplayTicks;
    /**
     * Tick counter that only grows; renderToolMode passes it to rainbowArgb so the colour keeps
     * cycling.
     */
    private static int elapsedTicks;

    private KamiHud() {
    }

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        // Sends notifier messages into setTooltip, where renderToolMode picks them up on the next
        // frame.
        ToolModeHudNotifier.installClientSink(KamiHud::setTooltip);
        // All three bars get the same shift, so they keep their spacing with each other when the
        // heart row pushes them up.
        event.wrapLayer(VanillaGuiLayers.FOOD_LEVEL, KamiHud::shiftForSoulHearts);
        event.wrapLayer(VanillaGuiLayers.VEHICLE_HEALTH, KamiHud::shiftForSoulHearts);
        event.wrapLayer(VanillaGuiLayers.AIR_LEVEL, KamiHud::shiftForSoulHearts);
        event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, LAYER, KamiHud::renderSoulHearts);
        event.registerAboveAll(TOOL_MODE_LAYER, KamiHud::renderToolMode);
    }

    private static void renderSoulHearts(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui)
            return;
        int points = SoulHeartData.clientPoints();
        if (points <= 0)
            return;
        int x = LegacyKamiClientLayout.soulHeartX(graphics.guiWidth());
        int y = LegacyKamiClientLayout.soulHeartY(graphics.guiHeight());
        // Two points make one heart, rounded up: 5 points give 3 icons.
        int icons = (points + 1) / 2;
        for (int i = 0; i < icons; i++) {
            // Only the last icon can be a half heart, and only when the point count is odd; for 5
            // points the third icon is the half one.
            boolean half = i == icons - 1 && (points & 1) != 0;
            int width = half ? 7 : 9;
            // Icons are 8 px apart, so the 9 px sprites overlap by one pixel. A half heart takes
            // the 7 px wide cell at u = 9 of the 16 × 16 texture.
            graphics.blit(HEARTS, x + i * 8, y, half ? 9.0F : 0.0F, 0.0F, width, 9, 16, 16);
        }
    }

    private static LayeredDraw.Layer shiftForSoulHearts(LayeredDraw.Layer original) {
        return (graphics, deltaTracker) -> {
            // With no hearts the wrapped bar draws at its normal place.
            if (SoulHeartData.clientPoints() <= 0) {
                original.render(graphics, deltaTracker);
                return;
            }
            graphics.pose().pushPose();
            try {
                // Moves the bar up 10 px, one 9 px heart row plus a gap. popPose in finally undoes
                // this even if the wrapped layer throws, so later layers are not left shifted.
                graphics.pose().translate(0.0F, -10.0F, 0.0F);
                original.render(graphics, deltaTracker);
            } finally {
                graphics.pose().popPose();
            }
        };
    }

    private static void renderToolMode(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || tooltipDisplayTicks <= 0
                || currentTooltip == null || currentTooltip.isEmpty())
            return;
        // The opacity comes from the remaining ticks; zero means the message has faded out.
        int opacity = LegacyToolModeHudContract.opacity(tooltipDisplayTicks);
        if (opacity <= 0)
            return;
        int x = LegacyToolModeHudContract.centeredX(graphics.guiWidth(),
                minecraft.font.width(currentTooltip));
        int y = LegacyToolModeHudContract.baselineY(graphics.guiHeight());
        int color = LegacyToolModeHudContract.rainbowArgb(elapsedTicks, opacity);
        // The last argument draws the text with a drop shadow.
        graphics.drawString(minecraft.font, currentTooltip, x, y, color, true);
    }

    /**
     * Flattens the component to plain text so the String overload compares message text.
     */
    static void setTooltip(Component tooltip) {
        setTooltip(tooltip.getString());
    }

    static void setTooltip(String tooltip) {
        // Sending the same text again does not restart the 400-tick timer; only a different text
        // resets it.
        if (!tooltip.equals(currentTooltip)) {
            currentTooltip = tooltip;
            tooltipDisplayTicks = 20 * 20;
        }
    }

    static void clientTick() {
        // Stops at zero, so an expired message stays hidden until setTooltip brings a new one.
        if (tooltipDisplayTicks > 0)
            tooltipDisplayTicks--;
        elapsedTicks++;
    }
}
