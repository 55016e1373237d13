/*
 * Keeps the latest warp values received for the player and, while the main hand holds the sanity
 * checker, draws a vertical gauge in the top-left corner. update replaces the stored snapshot, and
 * logout resets it to zero. Each frame the snapshot's bar layout supplies the segment heights and
 * a gap. The gauge is drawn in layers: a back frame, then tinted temporary, sticky and permanent
 * segments stacked downward, then a front frame and an overload marker on top.
 */
package thaumcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import thaumcraft.common.network.SanityWarpSyncPayload;
import thaumcraft.common.registry.TCItems;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class SanityCheckerHud {

    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/hud.png");

    /**
     * Starts at zero and is replaced as a whole by update, never changed in place.
     */
    private static SanityWarpSyncPayload warp = new SanityWarpSyncPayload(0, 0, 0);

    private SanityCheckerHud() {}

    public static void update(final int permanent, final int temporary, final int sticky) {
        warp = new SanityWarpSyncPayload(permanent, temporary, sticky);
    }

    public static SanityWarpSyncPayload currentWarp() {
        return warp;
    }

    @SubscribeEvent
    public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        update(0, 0, 0);
    }

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null || minecraft.options.hideGui
                || !player.getMainHandItem().is(TCItems.SANITY_CHECKER.get())) {
            return;
        }

        final GuiGraphics graphics = event.getGuiGraphics();
        // The layout is derived once per frame from the current snapshot, so all segments use the
        // same numbers.
        final SanityWarpSyncPayload.BarLayout layout = warp.barLayout();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        tint(1.0F, 1.0F, 1.0F);
        // Back frame, 20×76 from texture cell (152, 0).
        blit(graphics, 1, 1, 152, 0, 20, 76);

        if (warp.temporary() > 0) {
            tint(1.0F, 0.5F, 1.0F);
            // Screen Y is 21 + offset and texture V is the same offset, so each segment shows the
            // slice of the fill texture that matches its place in the gauge, in an 8-pixel column
            // at x 7.
            blit(graphics, 7, 21 + layout.gap(), 200, layout.gap(), 8, layout.temporaryPixels());
        }

        if (warp.sticky() > 0) {
            tint(0.75F, 0.0F, 0.75F);
            final int offset = layout.temporaryPixels() + layout.gap();
            // Sticky warp starts below the temporary segment.
            blit(graphics, 7, 21 + offset, 200, offset, 8, layout.stickyPixels());
        }

        if (warp.permanent() > 0) {
            tint(0.5F, 0.0F, 0.5F);
            // Example: with 10 temporary pixels, 5 sticky pixels and a gap of 3, the offset is 18
            // and the permanent bar is 30 pixels tall.
            final int offset = layout.temporaryPixels() + layout.stickyPixels() + layout.gap();
            // The permanent bar is drawn from its offset to the bottom of the 48 px gauge, so it
            // fills the rest of the gauge.
            blit(graphics, 7, 21 + offset, 200, offset, 8, 48 - offset);
        }

        tint(1.0F, 1.0F, 1.0F);
        // The front frame is drawn after the segments so that its outline covers their edges.
        blit(graphics, 1, 1, 176, 0, 20, 76);
        if (layout.overloaded()) {
            // A 20×16 marker over the top of the gauge when the layout reports overload.
            blit(graphics, 1, 1, 216, 0, 20, 16);
        }

        tint(1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Alpha stays at 1; only the colour is tinted.
     */
    private static void tint(final float red, final float green, final float blue) {
        RenderSystem.setShaderColor(red, green, blue, 1.0F);
    }

    private static void blit(
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int u,
            final int v,
            final int width,
            final int height) {

        // All HUD cells come from one 256×256 texture.
        graphics.blit(HUD, x, y, u, v, width, height, 256, 256);
    }
}
