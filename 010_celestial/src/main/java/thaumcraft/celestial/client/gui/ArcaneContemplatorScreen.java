/*
 * Client screen for the Arcane Contemplator menu. renderBg draws a 256×256 texture, hand-drawn
 * frames for two machine slots and the 36 player inventory slots, and six fill bars whose values
 * come from the menu: progress, two essentia amounts and three vis amounts. renderLabels adds a
 * progress percentage, a status line chosen from the menu's status code, and a seconds countdown
 * while boostTicks is positive. Hovering the progress bar shows a help tooltip.
 */
package thaumcraft.celestial.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.celestial.common.menu.ArcaneContemplatorMenu;

public final class ArcaneContemplatorScreen extends AbstractContainerScreen<ArcaneContemplatorMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "textures/gui/arcane_contemplator.png");

    public ArcaneContemplatorScreen(ArcaneContemplatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The size is set in the constructor because the base screen's init derives leftPos and
        // topPos from imageWidth and imageHeight to centre the panel.
        this.imageWidth = 256;
        this.imageHeight = 256;
        // renderLabels centres the title itself and never reads titleLabelX; only titleLabelY is
        // used.
        this.titleLabelX = 0;
        this.titleLabelY = 10;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 162;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, slots and labels first. The help tooltip comes
        // last, so it draws over everything else.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);

        // This hover rectangle uses the same offsets and size as the progress bar in renderBg, so
        // the two must change together.
        if (inside(mouseX, mouseY, leftPos + 111, topPos + 57, 124, 10)) {
            graphics.renderComponentTooltip(font,
                    List.of(Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.progress_help")),
                    mouseX,
                    mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        graphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, 256, 256, 256, 256);
        drawSlotFrame(graphics, leftPos + 35, topPos + 47);
        drawSlotFrame(graphics, leftPos + 71, topPos + 47);

        // The inventory grid is 3 rows of 9 at an 18-pixel pitch from y 173, with the hotbar at y
        // 231. For example, row 2, column 8 lands at (151, 209) relative to the panel.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, leftPos + 7 + column * 18, topPos + 173 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlotFrame(graphics, leftPos + 7 + column * 18, topPos + 231);
        }

        // The target is floored at 1 so a zero target cannot divide by zero. Essentia bars assume
        // a capacity of 40 and vis bars 300, and drawBar clamps larger amounts so they show as
        // full.
        drawBar(graphics, leftPos + 111, topPos + 57, 124, 10, menu.progress(), Math.max(1, menu.targetProgress()), 0xFF8C5BB5);
        drawBar(graphics, leftPos + 111, topPos + 83, 58, 7, menu.mindEssentia(), 40, 0xFFC887B2);
        drawBar(graphics, leftPos + 177, topPos + 83, 58, 7, menu.mechanismEssentia(), 40, 0xFF7E91A5);
        drawBar(graphics, leftPos + 111, topPos + 110, 36, 7, menu.waterVis(), 300, 0xFF4C9ED9);
        drawBar(graphics, leftPos + 155, topPos + 110, 36, 7, menu.earthVis(), 300, 0xFF56A050);
        drawBar(graphics, leftPos + 199, topPos + 110, 36, 7, menu.orderVis(), 300, 0xFFD8D1A5);

        RenderSystem.disableBlend();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, (imageWidth - font.width(title)) / 2, titleLabelY, 0xE6D2A8, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.note"), 23, 30, 0xB99A79, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.fragment"), 61, 30, 0xB99A79, false);
        // Reads 0 when there is no target. For example, 75 of 200 gives 7500 / 200 = 37. The clamp
        // holds progress past the target at 100.
        int percent = menu.targetProgress() <= 0 ? 0 : Mth.clamp(menu.progress() * 100 / menu.targetProgress(), 0, 100);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.progress", percent), 111, 45, 0xD8C9B1, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.cognitio"), 111, 71, 0xC887B2, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.machina"), 177, 71, 0xAAB7C3, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.aqua"), 111, 98, 0x68B5E8, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.terra"), 155, 98, 0x72BA67, false);
        graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.ordo"), 199, 98, 0xE1D9AE, false);
        // status 5 is the boosted state
        graphics.drawString(font, statusText(), 111, 131, menu.status() == 5 ? 0xE8C45A : 0xD8C9B1, false);
        if (menu.boostTicks() > 0) {
            // Converts ticks to whole seconds, rounding up: 21 ticks gives (21 + 19) / 20 = 2, 20
            // gives 1, and 1 gives 1.
            graphics.drawString(font, Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.boost", (menu.boostTicks() + 19) / 20), 111, 143, 0xE8C45A, false);
        }
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xB99A79, false);
    }

    private Component statusText() {
        // Status 0 and any unknown code fall back to idle. The chosen word is appended to the
        // translation key prefix.
        String key = switch (menu.status()) {
            case 1 -> "complete";
            case 2 -> "essentia";
            case 3 -> "vis";
            case 4 -> "running";
            case 5 -> "boosted";
            default -> "idle";
        };
        return Component.translatable("gui.thaumcraftcelestial.arcane_contemplator.status." + key);
    }

    private static void drawSlotFrame(GuiGraphics graphics, int x, int y) {
        // Three nested fills, each one pixel inside the last, give a 20-pixel square with a
        // 1-pixel outline, a 1-pixel rim and a 16×16 interior.
        graphics.fill(x - 1, y - 1, x + 19, y + 19, 0xFF120E10);
        graphics.fill(x, y, x + 18, y + 18, 0xFF8D6738);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF241A1E);
    }

    private static void drawBar(GuiGraphics graphics, int x, int y, int width, int height, int amount, int capacity, int color) {
        // A 1-pixel outline goes around the bar, then the empty track is drawn inside it.
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF1B1518);
        graphics.fill(x, y, x + width, y + height, 0xFF3A2A31);
        // The amount is clamped to [0, capacity] before scaling. For example, 150 water vis on the
        // 36-pixel bar with capacity 300 gives 150 × 36 / 300 = 18 pixels. Math.max guards a zero
        // capacity.
        int filled = Mth.clamp(amount, 0, capacity) * width / Math.max(1, capacity);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + height, color);
        }
    }

    /**
     * The test is half-open: the left and top edges count as inside, but the right and bottom
     * edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
