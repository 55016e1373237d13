// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, typing, deletion and a change responder; drawing does nothing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        // A null text throws here; Minecraft's EditBox silently drops any text its filter rejects,
        // and its default filter rejects null.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextColorUneditable(int color) {
        this.textColorUneditable = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void insertText(String text) {
        // Only § is stripped here; Minecraft also drops control characters and DEL, and replaces
        // the selected text, but this stub has no selection.
        String inserted = text.replace("\u00a7", "");
        int room = maxLength - value.length();
        if (inserted.length() > room) inserted = inserted.substring(0, Math.max(0, room));
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Modifiers are ignored here, so there are no Shift selection, clipboard or Control
        // word-jump shortcuts as in Minecraft's EditBox.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    onValueChange();
                }
                return true;
            }
            case 261 -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    onValueChange();
                }
                return true;
            }
            case 262 -> {
                cursor = Math.min(value.length(), cursor + 1);
                return true;
            }
            case 263 -> {
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 268 -> {
                cursor = 0;
                return true;
            }
            case 269 -> {
                cursor = value.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The cursor stays where it was; Minecraft's EditBox moves it to the clicked character.
        boolean inside = visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width
                && mouseY < getY() + height;
        setFocused(inside);
        return inside;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarrationElementOutput.NarratedElementType.TITLE, getMessage());
    }
}
