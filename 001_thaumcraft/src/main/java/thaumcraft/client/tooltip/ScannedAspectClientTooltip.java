/*
 * Draws a grid of aspect icons for a ScannedAspectTooltip, each followed by its amount in small
 * text. Aspects appear in tag order, eight per row. The reported width and height use the same
 * count, so the grid fits the tooltip.
 */
package thaumcraft.client.tooltip;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;

public final class ScannedAspectClientTooltip implements ClientTooltipComponent {
    private static final int ICON_SIZE = 16;
    private static final int CELL_WIDTH = 22;
    private static final int CELL_HEIGHT = 18;
    private static final int MAX_COLUMNS = 8;

    private final ScannedAspectTooltip data;

    public ScannedAspectClientTooltip(ScannedAspectTooltip data) {
        this.data = data;
    }

    @Override
    public int getHeight() {
        return rows() * CELL_HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        // Width spans only the filled columns: 3 aspects give 3 × 22 = 66 pixels, while 11 are
        // capped at 8 × 22 = 176.
        return Math.min(MAX_COLUMNS, aspects().size()) * CELL_WIDTH;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        var aspects = aspects();
        for (int index = 0; index < aspects.size(); index++) {
            Aspect aspect = aspects.get(index);
            int column = index % MAX_COLUMNS;
            int row = index / MAX_COLUMNS;
            int iconX = x + column * CELL_WIDTH;
            int iconY = y + row * CELL_HEIGHT;
            AspectGuiRenderer.draw(graphics, aspect, iconX, iconY, ICON_SIZE, 1.0F);

            String amount = Integer.toString(data.aspects().amount(aspect));
            graphics.pose().pushPose();
            // The text starts one pixel right of the 16-pixel icon and halfway down it. The z
            // offset of 250 puts the text in front of the icon.
            graphics.pose().translate(iconX + ICON_SIZE + 1.0F, iconY + 8.0F, 250.0F);
            graphics.pose().scale(0.75F, 0.75F, 1.0F);
            graphics.drawString(font, amount, 0, 0, 0xFFFFFF, true);
            graphics.pose().popPose();
        }
    }

    private int rows() {
        // Ceiling division gives the row count: 9 aspects need (9 + 7) / 8 = 2 rows, and an empty
        // list still reports one row.
        return Math.max(1, (aspects().size() + MAX_COLUMNS - 1) / MAX_COLUMNS);
    }

    private java.util.List<Aspect> aspects() {
        return data.aspects().sortedByTag();
    }
}
