/*
 * Shows a radial wheel for choosing a wand focus and sends the chosen one to the server. begin
 * snapshots the player's focus choices and a copy of the wand, and frees the cursor when there is
 * something to pick. Each post-GUI render grows a scale factor towards 1 while active (shrinking
 * it towards 0 after), recomputes the hovered index from the mouse, and draws two counter-rotating
 * wheels with the held stack in the middle and the choices on a circle around it. release sends
 * the hovered choice's key in a SelectWandFocusPayload, while cancel drops the pick without
 * sending; both regrab the cursor when begin had freed it.
 */
package thaumcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.ClientHudInputContract;
import thaumcraft.common.network.ClientInputServerActions;
import thaumcraft.common.network.TCNetwork;

/**
 * Client-only radial focus picker for wands.
 * Textures: {@code assets/thaumcraft/textures/misc/radial.png} and {@code radial2.png}.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class WandFocusRadialHud {

    private static final ResourceLocation RADIAL = tex("radial.png");
    private static final ResourceLocation RADIAL_INNER = tex("radial2.png");
    /**
     * Scale change per rendered frame, not per tick: twenty active frames take the wheel from 0 to
     * full size, and twenty more after release fade it out.
     */
    private static final float FADE_SPEED = 1.0F / 20F;

    /**
     * Snapshot taken in begin; it is kept through the fade-out so the wheel keeps drawing, and
     * cleared once scale reaches zero.
     */
    private static List<ClientInputServerActions.FocusChoice> choices = List.of();
    private static ItemStack currentFocus = ItemStack.EMPTY;
    private static boolean active;
    /**
     * Set only when begin freed the cursor, so restoreMouse never grabs a cursor this HUD did not
     * release.
     */
    private static boolean releaseMouse;
    private static float scale;
    /**
     * Index into choices, or -1 for none; rewritten by every render while active.
     */
    private static int selected = -1;

    private WandFocusRadialHud() {
    }

    public static void begin(LocalPlayer player, ItemStack wand) {
        // Repeated calls while active are ignored so the snapshot and current hover are not reset
        // mid-pick.
        if (active) {
            return;
        }
        choices = ClientInputServerActions.focusChoices(player);
        currentFocus = wand.copy();
        selected = -1;
        active = true;
        // With no choices the wheel still shows the current focus, but the cursor stays grabbed
        // since there is nothing to click.
        if (!choices.isEmpty()) {
            Minecraft.getInstance().mouseHandler.releaseMouse();
            releaseMouse = true;
        }
    }

    /**
     * Because render recomputes selected every frame while active, this sends the last hovered
     * choice; -1 or a stale out-of-range index sends nothing.
     */
    public static void release() {
        if (!active) {
            return;
        }
        active = false;
        if (selected >= 0 && selected < choices.size()) {
            PacketDistributor.sendToServer(new TCNetwork.SelectWandFocusPayload(choices.get(selected).key()));
        }
        restoreMouse();
    }

    /**
     * Unlike release this sends nothing; scale is left as is, so the wheel still fades out.
     */
    public static void cancel() {
        active = false;
        selected = -1;
        restoreMouse();
    }

    public static boolean active() {
        return active;
    }

    private static void restoreMouse() {
        Minecraft minecraft = Minecraft.getInstance();
        // A screen opened meanwhile keeps its cursor free; the flag is cleared either way so a
        // later restore does nothing.
        if (releaseMouse && minecraft.screen == null) {
            minecraft.mouseHandler.grabMouse();
        }
        releaseMouse = false;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // A missing player, hidden GUI or open screen aborts an active pick rather than leaving it
        // half open.
        if (minecraft.player == null || minecraft.options.hideGui || minecraft.screen != null) {
            if (active) {
                cancel();
            }
            return;
        }

        if (!active && scale <= 0F) {
            return;
        }

        // Example: at scale 0.5 an active wheel moves to 0.55 and an inactive one to 0.45, clamped
        // to 0..1.
        scale = Mth.clamp(scale + (active ? FADE_SPEED : -FADE_SPEED), 0F, 1F);
        if (scale <= 0F) {
            choices = List.of();
            currentFocus = ItemStack.EMPTY;
            selected = -1;
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int centerX = g.guiWidth() / 2;
        int centerY = g.guiHeight() / 2;
        // The circle widens with more choices: four choices give 16 + 10 = 26 GUI pixels at full
        // scale.
        float radius = 16F + 2.5F * choices.size();

        // Converts window pixels to GUI units by the GUI-to-window width ratio, e.g. xpos 960 in a
        // 1920-wide window with GUI width 480 gives 240.
        double mouseX = minecraft.mouseHandler.xpos() * g.guiWidth() / (double) minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * g.guiHeight() / (double) minecraft.getWindow().getScreenHeight();
        // While fading out the selection is forced to -1, so no icon is enlarged and no label
        // drawn.
        selected = active
                ? ClientHudInputContract.radialIndex(mouseX, mouseY, centerX, centerY, choices.size(), radius * scale, 11.0D)
                : -1;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // tickCount modulo 720, halved, gives 0 to 359.5 degrees: one full turn every 720 ticks,
        // with the inner wheel spinning the other way.
        float rotation = (minecraft.player.tickCount % 720) / 2.0F;
        renderWheel(g, RADIAL, centerX, centerY, radius * 2.75F * scale, rotation, 0.5F);
        renderWheel(g, RADIAL_INNER, centerX, centerY, radius * 2.55F * scale, -rotation, 0.5F);

        if (!currentFocus.isEmpty()) {
            g.renderItem(currentFocus, centerX - 8, centerY - 8);
        }

        if (!choices.isEmpty()) {
            // Icons start at -90 degrees, the top of the screen since GUI y grows downwards; with
            // four choices step is 90, so index 1 sits on the right.
            float step = 360F / choices.size();
            for (int i = 0; i < choices.size(); i++) {
                double angle = Math.toRadians(-90F + i * step);
                // Subtracting 8 gives the top-left of a 16-pixel icon; the translate below adds it
                // back so the 1.3 enlargement of the hovered icon grows around its centre, at
                // depth 100 above the wheels.
                int x = Mth.floor(centerX + Math.cos(angle) * radius * scale) - 8;
                int y = Mth.floor(centerY + Math.sin(angle) * radius * scale) - 8;
                float drawScale = i == selected ? 1.3F : 1F;

                g.pose().pushPose();
                g.pose().translate(x + 8F, y + 8F, 100F);
                g.pose().scale(drawScale, drawScale, 1F);
                g.renderItem(choices.get(i).stack(), -8, -8);
                g.pose().popPose();
            }
        }

        if (selected >= 0 && selected < choices.size()) {
            String label = choices.get(selected).stack().getHoverName().getString();
            // Placed 18 pixels below the unscaled radius so the label does not move as the wheel
            // scales.
            g.drawCenteredString(minecraft.font, label, centerX, centerY + Mth.ceil(radius) + 18, 0xFFFFFFFF);
        }

        RenderSystem.disableBlend();
    }

    private static void renderWheel(GuiGraphics graphics,
                                    ResourceLocation texture,
                                    int centerX,
                                    int centerY,
                                    float size,
                                    float degrees,
                                    float alpha) {
        // Draws a square of side ceil(size), at least 1, centred on the origin moved to the centre
        // and rotated there; the half-grey tint is reset afterwards so later draws are not
        // darkened.
        int rounded = Math.max(1, Mth.ceil(size));
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0F);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(degrees));
        RenderSystem.setShaderColor(0.5F, 0.5F, 0.5F, alpha);
        graphics.blit(texture, -rounded / 2, -rounded / 2, 0.0F, 0.0F, rounded, rounded, rounded, rounded);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        graphics.pose().popPose();
    }

    private static ResourceLocation tex(String file) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + file);
    }
}
