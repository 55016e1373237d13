/*
 * A 13 × 13 button that draws one cell of a 256 × 256 GUI texture, using one v row when selected
 * and another when not, and runs a callback when pressed. If the spec does not render the
 * unselected state, an unselected button draws nothing. Its screen position is the GUI origin plus
 * the spec offset. Pressing does not change selected; the owner updates it through setSelected.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;

final class LegacyTextureStateButton extends AbstractButton {
    private final ResourceLocation texture;
    private final LegacyMachineScreenLayout.ButtonSpec spec;
    private final Runnable press;

    private boolean selected;

    LegacyTextureStateButton(ResourceLocation texture, int guiX, int guiY,
                             LegacyMachineScreenLayout.ButtonSpec spec,
                             boolean selected, Component description, Runnable press) {
        // Size is fixed at 13; spec.x and spec.y are relative to the GUI corner given in guiX and
        // guiY.
        super(guiX + spec.x(), guiY + spec.y(), 13, 13, description);
        this.texture = texture;
        this.spec = spec;
        this.selected = selected;
        this.press = press;
        // The hover tooltip repeats the description that also serves as the narration message.
        setTooltip(Tooltip.create(description));
    }

    @Override
    public void onPress() {
        press.run();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This skips only the drawing. The visible and active flags are left untouched, so a
        // hidden unselected button still takes clicks.
        if (!selected && !spec.renderUnselected()) return;
        int v = selected ? spec.selectedV() : spec.unselectedV();
        // The u column is fixed per spec; only v changes with the selected state.
        graphics.blit(texture, getX(), getY(), spec.u(), v, width, height, 256, 256);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    boolean selected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
