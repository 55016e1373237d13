// Stand-in for Minecraft's Style: colour and formatting of a text component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only a colour as a plain integer, formatting flags and a font; Minecraft's style also
 * carries click and hover events and insertion text.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);
    private final Integer color;
    private final Set<ChatFormatting> formats;
    private final ResourceLocation font;

    private Style(Integer color, Set<ChatFormatting> formats, ResourceLocation font) {
        this.color = color;
        this.formats = formats;
        this.font = font;
    }

    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return formats.contains(ChatFormatting.BOLD);
    }

    public boolean isItalic() {
        return formats.contains(ChatFormatting.ITALIC);
    }

    public ResourceLocation getFont() {
        return font;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, formats, font);
    }

    public Style withFont(ResourceLocation newFont) {
        return new Style(color, formats, newFont);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(format.getColor(), formats, font);
        }
        Set<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(formats);
        more.add(format);
        return new Style(color, more, font);
    }
}
