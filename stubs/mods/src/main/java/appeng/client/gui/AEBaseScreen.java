// Stand-in for AE2's AEBaseScreen: a menu screen laid out by a style document (drawing does nothing).
package appeng.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.entity.player.Inventory;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

public class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    protected final ScreenStyle style;
    protected final WidgetContainer widgets = new WidgetContainer();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
    }

    public ScreenStyle getStyle() {
        return style;
    }

    /** The stack of the slot under the mouse (item stacks unwrapped to their key), or null. */
    public StackWithBounds getStackUnderMouse(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.hasItem() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                GenericStack stack = GenericStack.fromItemStack(slot.getItem());
                return stack == null ? null
                        : new StackWithBounds(stack, new Rect2i(leftPos + slot.x, topPos + slot.y, 16, 16));
            }
        }
        return null;
    }

    /** Draws the foreground at the given screen offset; drawing does nothing. */
    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
