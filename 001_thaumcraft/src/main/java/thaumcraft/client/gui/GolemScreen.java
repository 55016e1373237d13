/*
 * Draws and handles input for a golem's container screen: background texture, optional paged
 * filter icons with dye markers and page arrows, a golem preview that follows the mouse, and
 * checkbox toggles whose set and layout depend on menu.core(). The screen holds no state of its
 * own; page, colors and toggle bits are read from GolemMenu every frame. Clicks are turned into
 * numeric button ids and sent through handleInventoryButtonClick for the server menu to act on.
 * The hit rectangles in mouseClicked, toggleAt and tooltipAt repeat the drawing coordinates, so
 * moving a drawn element also means moving its hit area.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;

import thaumcraft.common.menu.GolemMenu;

public final class GolemScreen extends AbstractContainerScreen<GolemMenu> {
    /**
     * One texture sheet holds the panel, the golem-type icons, the checkboxes, the color swatch
     * and the page arrows, each picked by its u/v offset.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/guigolem_soft.png");

    public GolemScreen(GolemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 166;
        // Both label x positions lie far past the 176-pixel panel, so any default label drawing
        // ends up off the panel; renderLabels draws its own text instead.
        titleLabelX = 2000;
        inventoryLabelX = 2000;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The vanilla slot item tooltip comes first, then the dye-marker tooltip from tooltipAt,
        // drawn only when the mouse is over a marker.
        renderTooltip(graphics, mouseX, mouseY);
        List<Component> tooltip = tooltipAt(mouseX, mouseY);
        if (!tooltip.isEmpty()) {
            graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets the tint to opaque white so color left over from earlier rendering does not tint
        // the panel.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        if (menu.hasFilters()) {
            drawFilters(graphics);
        }
        // Flushes the batched blits while blending is still on; after disableBlend they would be
        // drawn without it.
        graphics.flush();
        RenderSystem.disableBlend();
        if (menu.golem() != null) {
            // Core 8 shows a smaller golem preview to leave room for its toggles
            boolean useCore = menu.core() == 8;
            // Core 8 gets a narrower preview box, (8,14)-(38,80) at scale 22 instead of
            // (18,14)-(84,80) at scale 30, which leaves x 42 onward free for its toggles.
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    graphics,
                    leftPos + (useCore ? 8 : 18),
                    topPos + 14,
                    leftPos + (useCore ? 38 : 84),
                    topPos + 80,
                    useCore ? 22 : 30,
                    0.0F,
                    mouseX,
                    mouseY,
                    menu.golem());
        }
        // Blending is turned back on after the entity render, for the semi-transparent checkbox
        // sprites.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        drawCoreControls(graphics);
        graphics.flush();
        RenderSystem.disableBlend();
    }

    private void drawFilters(GuiGraphics graphics) {
        // Each golem type's icon sits in its own 24-pixel row of column 184; for example ordinal 2
        // gives v = 48, and with no golem row 0 is used.
        int typeLoc = menu.golem() == null ? 0 : menu.golem().getGolemType().ordinal() * 24;
        if (menu.hasColorControls()) {
            for (int i = 0; i < 6; i++) {
                // Slot i on the current page shows filter page*6+i. For example, on page 1 with 8
                // filters only i = 0 and 1 (filters 6 and 7) are drawn.
                if (menu.page() * 6 + i >= menu.filterCount()) {
                    continue;
                }
                // Lays the slots out in three columns 28 apart (i/2) and two rows 31 apart (i%2);
                // i = 3 lands at column 1, row 1, that is offset (124, 35).
                int x = leftPos + 96 + i / 2 * 28;
                int y = topPos + 4 + i % 2 * 31;
                graphics.blit(TEXTURE, x, y + 8, 184, typeLoc, 24, 24);
                graphics.blit(TEXTURE, x, y, 72, 168, 24, 12);
                int color = menu.color(i);
                // A value of -1 means no color is set, and no swatch is drawn.
                if (color != -1) {
                    int rgb = DyeColor.byId(color).getTextureDiffuseColor();
                    graphics.flush();
                    // Splits the dye's packed RGB into 0-1 channels to tint the 6x6 swatch. The
                    // flush before and after keeps the tint from reaching other blits, and the
                    // reset restores white.
                    graphics.setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, 1.0F);
                    graphics.blit(TEXTURE, x + 9, y + 3, 0, 176, 6, 6);
                    graphics.flush();
                    graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if (menu.page() * 6 + i < menu.filterCount()) {
                    // The icon sits at y+12, the same spot as y+8 in the color branch, so icons do
                    // not move whether or not color controls are shown.
                    graphics.blit(TEXTURE, leftPos + 96 + i / 2 * 28, topPos + 12 + i % 2 * 31, 184, typeLoc, 24, 24);
                }
            }
        }
        if (menu.pageCount() > 1) {
            // Each arrow uses v = 200 when it can move and v = 208, the disabled look, on the
            // first or last page.
            graphics.blit(TEXTURE, leftPos + 111, topPos + 68, 0, menu.page() > 0 ? 200 : 208, 24, 8);
            graphics.blit(TEXTURE, leftPos + 135, topPos + 68, 24, menu.page() + 1 < menu.pageCount() ? 200 : 208, 24, 8);
        }
    }

    private void drawCoreControls(GuiGraphics graphics) {
        // Toggle bits by core: core 0 uses bit 0, core 4 uses bits 1-4 (only with order controls),
        // core 8 uses bits 0-2, and matching controls use bits 5-7 for any core.
        switch (menu.core()) {
            case 0 -> drawFillToggle(graphics);
            case 4 -> {
                if (menu.hasOrderControls()) {
                    drawGuardToggle(graphics, 5, 1, "container.thaumcraft.golem.monsters", 0xFFCCCC);
                    drawGuardToggle(graphics, 21, 2, "container.thaumcraft.golem.animals", 0xFFFFCC);
                    drawGuardToggle(graphics, 37, 3, "container.thaumcraft.golem.players", 0xCCCCFF);
                    drawGuardToggle(graphics, 53, 4, "container.thaumcraft.golem.creepers", 0xCCFFCC);
                }
            }
            case 8 -> {
                // Each label names the current choice, and the box is ticked while the bit is
                // clear.
                drawToggle(graphics, 42, 40, 0, menu.toggle(0) ? "container.thaumcraft.golem.empty_space" : "container.thaumcraft.golem.block", !menu.toggle(0));
                drawToggle(graphics, 42, 50, 1, menu.toggle(1) ? "container.thaumcraft.golem.left_click" : "container.thaumcraft.golem.right_click", !menu.toggle(1));
                drawToggle(graphics, 42, 60, 2, menu.toggle(2) ? "container.thaumcraft.golem.sneaking" : "container.thaumcraft.golem.not_sneaking", !menu.toggle(2));
            }
            default -> {
            }
        }
        if (menu.hasMatchingControls()) {
            // Core 10 places the matching toggles inside the panel; every other core puts them at
            // x 180, just right of the 176-pixel panel.
            int x = menu.core() == 10 ? 66 : 180;
            int y = menu.core() == 10 ? 36 : 24;
            drawToggle(graphics, x, y, 5, "container.thaumcraft.golem.match_tags", menu.toggle(5));
            drawToggle(graphics, x, y + 10, 6, "container.thaumcraft.golem.ignore_damage", menu.toggle(6));
            drawToggle(graphics, x, y + 20, 7, "container.thaumcraft.golem.ignore_components", menu.toggle(7));
        }
    }

    private void drawFillToggle(GuiGraphics graphics) {
        drawToggleBox(graphics, leftPos + 62, topPos + 54, !menu.toggle(0));
        Component label = Component.translatable(menu.toggle(0) ? "container.thaumcraft.golem.any_amount" : "container.thaumcraft.golem.precise_amount");
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos + 66.0F, topPos + 48.0F, 0.0F);
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        // At half scale, an x of minus half the width centers the label on the translated point
        // (66, 48).
        graphics.drawString(font, label, -font.width(label) / 2, 0, 0xFDFDFD, false);
        graphics.pose().popPose();
    }

    private void drawGuardToggle(GuiGraphics graphics, int relativeY, int bit, String label, int color) {
        int x = leftPos + 104;
        int y = topPos + relativeY;
        // The box is ticked when the bit is clear, so a cleared bit reads as that target being
        // selected.
        drawToggleBox(graphics, x, y, !menu.toggle(bit));
        graphics.drawString(font, Component.translatable(label), x + 18, y + 1, color, false);
    }

    private void drawToggle(GuiGraphics graphics, int relativeX, int relativeY, int bit, String label, boolean checked) {
        int x = leftPos + relativeX;
        int y = topPos + relativeY;
        drawToggleBox(graphics, x, y, checked);
        graphics.pose().pushPose();
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        // Coordinates are doubled to undo the 0.5 scale, so the text lands at (x+10, y+2) on
        // screen; checked labels are bright, unchecked ones dim.
        graphics.drawString(font, Component.translatable(label), (x + 10) * 2, (y + 2) * 2, checked ? 0xFDE6BD : 0x77706A, false);
        graphics.pose().popPose();
    }

    private void drawToggleBox(GuiGraphics graphics, int x, int y, boolean checked) {
        graphics.blit(TEXTURE, x, y, 8, 168, 8, 8);
        if (checked) {
            graphics.blit(TEXTURE, x, y, 8, 176, 8, 8);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        String key = "golemblurb." + menu.core() + ".text";
        // Uses a core-specific blurb when a translation exists for that core number, and otherwise
        // falls back to the screen title.
        Component blurb = I18n.exists(key) ? Component.translatable(key) : title;
        graphics.pose().pushPose();
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        // At half scale, y 22 and x 80 map to 11 and 40 panel pixels, and the wrap width of 110
        // covers 55 on-screen pixels.
        int y = 22;
        for (FormattedCharSequence line : font.split(blurb, 110)) {
            graphics.drawString(font, line, 80, y, 0xDDDDDD, false);
            y += 9;
        }
        if (menu.pageCount() > 1) {
            // Page text such as "2/3" at half-scale (323, 140) ends up near panel pixel (161, 70),
            // above the arrows.
            graphics.drawString(font, (menu.page() + 1) + "/" + menu.pageCount(), 323, 140, 0xDDDDDD, false);
        }
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (menu.hasFilters() && menu.hasColorControls()) {
                for (int i = 0; i < 6; i++) {
                    int x = leftPos + 96 + i / 2 * 28;
                    int y = topPos + 4 + i % 2 * 31;
                    // Each marker has two 8x12 hot spots: the left one sends id i (0-5) and the
                    // right one, at x+16, sends id 32+i.
                    if (inside(mouseX, mouseY, x, y, 8, 12)) {
                        return click(i);
                    }
                    if (inside(mouseX, mouseY, x + 16, y, 8, 12)) {
                        return click(32 + i);
                    }
                }
            }
            if (menu.pageCount() > 1) {
                // The previous-arrow hit area sends id 80 and the next-arrow area sends id 81.
                if (inside(mouseX, mouseY, leftPos + 111, topPos + 68, 20, 9)) {
                    return click(80);
                }
                if (inside(mouseX, mouseY, leftPos + 143, topPos + 68, 16, 9)) {
                    return click(81);
                }
            }
            int toggle = toggleAt(mouseX, mouseY);
            if (toggle >= 0) {
                // Toggle ids are 64 plus the bit; for example the core-4 players row (bit 3) sends
                // 67.
                return click(64 + toggle);
            }
        }
        // Other buttons and any click that hits no custom control fall through to the normal slot
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returns the toggle bit under the mouse, or -1. Core checks run before the matching-control
     * check, so where two areas overlap the core toggle wins.
     */
    private int toggleAt(double mouseX, double mouseY) {
        if (menu.core() == 0 && inside(mouseX, mouseY, leftPos + 62, topPos + 54, 70, 8)) {
            return 0;
        }
        if (menu.core() == 4 && menu.hasOrderControls()) {
            for (int i = 0; i < 4; i++) {
                // Rows 16 pixels apart line up with drawGuardToggle's y values 5, 21, 37 and 53,
                // giving bits 1-4.
                if (inside(mouseX, mouseY, leftPos + 104, topPos + 5 + i * 16, 65, 8)) {
                    return i + 1;
                }
            }
        }
        if (menu.core() == 8) {
            for (int i = 0; i < 3; i++) {
                if (inside(mouseX, mouseY, leftPos + 42, topPos + 40 + i * 10, 75, 8)) {
                    return i;
                }
            }
        }
        if (menu.hasMatchingControls()) {
            int x = menu.core() == 10 ? leftPos + 66 : leftPos + 180;
            int y = menu.core() == 10 ? topPos + 36 : topPos + 24;
            for (int i = 0; i < 3; i++) {
                if (inside(mouseX, mouseY, x, y + i * 10, 94, 8)) {
                    // The matching rows map to bits 5-7, the same bits drawCoreControls reads.
                    return i + 5;
                }
            }
        }
        return -1;
    }

    private List<Component> tooltipAt(int mouseX, int mouseY) {
        List<Component> result = new ArrayList<>();
        if (menu.hasFilters() && menu.hasColorControls()) {
            for (int i = 0; i < 6; i++) {
                int x = leftPos + 96 + i / 2 * 28;
                int y = topPos + 4 + i % 2 * 31;
                // The tooltip area is the 8-pixel gap between the two click spots, and the first
                // marker hit ends the search, so the list has at most one line.
                if (inside(mouseX, mouseY, x + 8, y, 8, 10)) {
                    int color = menu.color(i);
                    result.add(color == -1
                            ? Component.translatable("container.thaumcraft.golem.any_color")
                            : Component.translatable("color.minecraft." + DyeColor.byId(color).getName()));
                    return result;
                }
            }
        }
        return result;
    }

    private boolean click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            // Sends the id to the server, where the container menu's clickMenuButton receives it;
            // the screen never changes the menu itself.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
            if (minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.2F, 0.8F);
            }
            return true;
        }
        // Without a client game mode nothing is sent, and mouseClicked returns false for that
        // click.
        return false;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: a point on the right or bottom edge is outside, so neighbouring areas
        // never share a pixel.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
