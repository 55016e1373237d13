/*
 * Reads the menu's state on every frame to draw the table, and turns clicks into button ids for
 * the server. Nothing is cached: discovered() rebuilds the palette from Aspect.ordered() and
 * note() re-reads slot 1 on every draw and click, so both follow changes made on the server
 * straight away. The only client state is the palette page and the selected aspect, which clicks
 * and scrolling change without a server round trip. Placing, clearing, combining and copying all
 * go through send().
 */
package thaumcraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.menu.ResearchTableMenu;
import thaumcraft.common.menu.ResearchTablePageWindow;
import thaumcraft.common.research.HexUtils;
import thaumcraft.common.research.ResearchNoteData;

/**
 * The research table: the note in the table drawn as its hex grid, and a palette of the player's
 * discovered aspects (with pool amounts) paged five at a time by ResearchTablePageWindow.
 * <ul>
 * <li>Click a palette aspect to select it; with one selected, Shift-click another to combine the
 * two into their compound (Ctrl-Shift for the quick combination).</li>
 * <li>Click an empty or placed hex to put the selected aspect there; right-click a placed hex to
 * clear it.</li>
 * <li>The copy button duplicates a completed note when the player knows how.</li>
 * </ul>
 * Every action goes to the server as a menu button id built by ResearchTableMenu's encoders.
 */
public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_research_table.png");
    private static final int PALETTE_X = 8;
    private static final int PALETTE_Y = 40;
    /**
     * The palette grid is 5 columns by 4 rows of 18 px cells, so a page shows at most 20 aspects,
     * counted from the page window's start index.
     */
    private static final int PALETTE_COLUMNS = 5;
    private static final int PALETTE_ROWS = 4;
    private static final int CELL = 18;
    /**
     * Centre of the hex grid, as an offset from the image's top-left corner.
     */
    private static final int HEX_CENTRE_X = 160;
    private static final int HEX_CENTRE_Y = 90;
    /** Distance from a hex's centre to its corners, in pixels. */
    private static final int HEX_SIZE = 10;
    /**
     * The page-up strip sits 10 px above the palette (y 30), and page-down sits just below its
     * last row (40 + 4 * 18 + 2 = 114). Each strip is 8 px tall and 90 px wide.
     */
    private static final int PAGE_UP_Y = PALETTE_Y - 10;
    private static final int PAGE_DOWN_Y = PALETTE_Y + PALETTE_ROWS * CELL + 2;
    /**
     * The copy button is 16 px square, and its lit image is taken from texture position (0, 240).
     */
    private static final int COPY_X = 100;
    private static final int COPY_Y = 10;

    /**
     * Palette page, local to this screen; clicks and scrolling keep it between 0 and
     * ResearchTablePageWindow.lastPage.
     */
    private int page;
    /**
     * Palette aspect chosen for placing or combining, or null when none is chosen. It lives only
     * on the client and reaches the server inside the encoded button ids.
     */
    private Aspect selected;

    public ResearchTableScreen(ResearchTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 255;
        this.imageHeight = 255;
        // x 2000 pushes the title and inventory labels far past the 255 px image, so they are not
        // drawn over the table art.
        this.titleLabelX = 2000;
        this.inventoryLabelX = 2000;
    }

    /** The discovered aspects in the list order, the palette's contents. */
    private List<Aspect> discovered() {
        List<Aspect> aspects = new ArrayList<>();
        // Keeps the Aspect.ordered() order, so palette positions stay stable while more aspects
        // are discovered.
        for (Aspect aspect : Aspect.ordered()) {
            if (this.menu.discovered(aspect)) {
                aspects.add(aspect);
            }
        }
        return aspects;
    }

    private ResearchNoteData note() {
        // Slot 1 holds the note. Callers test for null, which they treat as no readable note.
        return ResearchNoteData.read(this.menu.getSlot(1).getItem());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        // A palette aspect's name takes precedence over the usual slot tooltip.
        Aspect hovered = paletteAspectAt(mouseX, mouseY);
        if (hovered != null) {
            guiGraphics.renderTooltip(this.font, hovered.displayName(), mouseX, mouseY);
        } else {
            this.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);
        List<Aspect> aspects = discovered();
        int start = ResearchTablePageWindow.startIndex(this.page, aspects.size());
        // Stops at 20 cells or at the end of the list, whichever comes first. For example, 23
        // aspects with a start index of 20 draw only 3 icons.
        for (int i = 0; i < PALETTE_COLUMNS * PALETTE_ROWS && start + i < aspects.size(); i++) {
            Aspect aspect = aspects.get(start + i);
            // Fills row by row: i = 7 lands in column 2, row 1, at (leftPos + 44, topPos + 58).
            int x = this.leftPos + PALETTE_X + (i % PALETTE_COLUMNS) * CELL;
            int y = this.topPos + PALETTE_Y + (i / PALETTE_COLUMNS) * CELL;
            if (aspect == this.selected) {
                // An 18 px half-white square, 1 px around the 16 px icon, marks the selection.
                guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, 0x80FFFFFF);
            }
            // Aspects the player has none of are drawn dimmed.
            drawAspect(guiGraphics, aspect, x, y, this.menu.pool(aspect) > 0 ? 0xFF : 0x60);
            // Drawn after the icon so the count sits on top of it, starting at the icon's centre.
            guiGraphics.drawString(this.font, String.valueOf(this.menu.pool(aspect)), x + 9, y + 9, 0xFFFFFF, true);
        }
        ResearchNoteData note = note();
        if (note != null) {
            for (ResearchNoteData.HexEntry entry : note.entries().values()) {
                int[] centre = hexCentre(entry.hex());
                int colour = entry.type() == 1 ? 0x60FFD700 : 0x40000000;
                // A square inset 2 px inside HEX_SIZE (16 px across) stands for each cell. Targets
                // are tinted gold and other cells dark.
                guiGraphics.fill(centre[0] - HEX_SIZE + 2, centre[1] - HEX_SIZE + 2, centre[0] + HEX_SIZE - 2, centre[1] + HEX_SIZE - 2, colour);
                if (entry.aspect() != null) {
                    drawAspect(guiGraphics, entry.aspect(), centre[0] - 8, centre[1] - 8, 0xFF);
                }
            }
            // The same condition gates the copy click in mouseClicked, so the button responds only
            // while it is drawn.
            if (note.complete() && this.menu.canDuplicateResearch()) {
                guiGraphics.blit(TEXTURE, this.leftPos + COPY_X, this.topPos + COPY_Y, 0, 240, 16, 16);
            }
        }
    }

    private static void drawAspect(GuiGraphics guiGraphics, Aspect aspect, int x, int y, int alpha) {
        int colour = aspect.color();
        // Tints the white aspect image with the aspect's colour. The reset afterwards keeps later
        // blits untinted.
        guiGraphics.setColor((colour >> 16 & 255) / 255.0F, (colour >> 8 & 255) / 255.0F, (colour & 255) / 255.0F, alpha / 255.0F);
        guiGraphics.blit(aspect.image(), x, y, 0, 0, 16, 16, 16, 16);
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The screen position of a hex's centre, flat-topped hexes around the grid centre. */
    private int[] hexCentre(HexUtils.Hex hex) {
        // Axial layout: x moves 15 px per q, and y moves 10 * sqrt(3) per r plus half of that per
        // q. For example, (1, 0) lands at (+15, +9) and (0, 1) at (0, +17).
        int x = this.leftPos + HEX_CENTRE_X + Math.round(HEX_SIZE * 1.5F * hex.q());
        int y = this.topPos + HEX_CENTRE_Y + Math.round(HEX_SIZE * (float) Math.sqrt(3.0D) * (hex.r() + hex.q() / 2.0F));
        return new int[] {x, y};
    }

    private Aspect paletteAspectAt(double mouseX, double mouseY) {
        // floor rather than a plain cast, so a point just left of or above the palette gives -1
        // instead of truncating to column or row 0.
        int column = (int) Math.floor((mouseX - this.leftPos - PALETTE_X) / CELL);
        int row = (int) Math.floor((mouseY - this.topPos - PALETTE_Y) / CELL);
        if (column < 0 || column >= PALETTE_COLUMNS || row < 0 || row >= PALETTE_ROWS) {
            return null;
        }
        List<Aspect> aspects = discovered();
        int index = ResearchTablePageWindow.startIndex(this.page, aspects.size()) + row * PALETTE_COLUMNS + column;
        // Cells past the end of the list are empty and return null.
        return index < aspects.size() ? aspects.get(index) : null;
    }

    private ResearchNoteData.HexEntry hexAt(ResearchNoteData note, double mouseX, double mouseY) {
        for (ResearchNoteData.HexEntry entry : note.entries().values()) {
            int[] centre = hexCentre(entry.hex());
            // Tests a square of half-width 9 px instead of the true hexagon. The first entry that
            // matches, in map order, wins.
            if (Math.abs(mouseX - centre[0]) < HEX_SIZE - 1 && Math.abs(mouseY - centre[1]) < HEX_SIZE - 1) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        Aspect clicked = paletteAspectAt(mouseX, mouseY);
        if (clicked != null) {
            // Shift-click with a different aspect already chosen asks for a combination and keeps
            // the current selection.
            if (hasShiftDown() && this.selected != null && this.selected != clicked) {
                send(hasControlDown() ? ResearchTableMenu.encodeQuickCombination(this.selected, clicked)
                        : ResearchTableMenu.encodeCombination(this.selected, clicked));
            } else {
                // Clicking the selected aspect again clears the selection.
                this.selected = clicked == this.selected ? null : clicked;
            }
            return true;
        }
        if (isHovering(PALETTE_X, PAGE_UP_Y, PALETTE_COLUMNS * CELL, 8, mouseX, mouseY)) {
            this.page = Math.max(0, this.page - 1);
            return true;
        }
        if (isHovering(PALETTE_X, PAGE_DOWN_Y, PALETTE_COLUMNS * CELL, 8, mouseX, mouseY)) {
            this.page = Math.min(ResearchTablePageWindow.lastPage(discovered().size()), this.page + 1);
            return true;
        }
        ResearchNoteData note = note();
        if (note != null) {
            // Checked before the hex hit test, so the copy button wins where the two overlap.
            if (note.complete() && this.menu.canDuplicateResearch() && isHovering(COPY_X, COPY_Y, 16, 16, mouseX, mouseY)) {
                send(ResearchTableMenu.BUTTON_DUPLICATE);
                return true;
            }
            ResearchNoteData.HexEntry hex = hexAt(note, mouseX, mouseY);
            // The note's targets (type 1) are fixed; only the other cells take or lose an aspect.
            if (hex != null && hex.type() != 1 && !note.complete()) {
                // Right-click sends a null aspect to clear a filled cell. Left-click places only
                // when an aspect is chosen and its pool is above 0. Otherwise the click is
                // consumed without sending anything.
                if (button == 1 && hex.aspect() != null) {
                    send(ResearchTableMenu.encode(hex.hex().q(), hex.hex().r(), null));
                } else if (button == 0 && this.selected != null && this.menu.pool(this.selected) > 0) {
                    send(ResearchTableMenu.encode(hex.hex().q(), hex.hex().r(), this.selected));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0.0D) {
            int last = ResearchTablePageWindow.lastPage(discovered().size());
            // Any non-zero scroll moves exactly one page: scrolling up goes back, down goes
            // forward, clamped to 0..last.
            this.page = Math.max(0, Math.min(last, this.page + (scrollY > 0.0D ? -1 : 1)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void send(int buttonId) {
        // Vanilla sends the id with the container id to the server, which passes it to the open
        // menu.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
    }
}
