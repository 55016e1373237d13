// Stand-in for Minecraft's Font: measures and wraps text with fixed glyph widths (6 px, formatting codes 0); drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '\u00a7' && index + 1 < text.length()) {
                index++;
                continue;
            }
            width += GLYPH_WIDTH;
        }
        return width;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Wraps at spaces (or mid-word when a word is too long) and at line breaks. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth) {
                String fit = plainSubstrByWidth(rest, maxWidth);
                int cut = fit.lastIndexOf(' ');
                if (cut <= 0) cut = Math.max(1, fit.length());
                // Lines are built from plain text, so the input's styles are dropped, unlike the
                // game's split, which keeps each part's style; at maxWidth 20, "abcd efgh" gives
                // "abc", "d", "efg" and "h".
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public int drawInBatch(FormattedText text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
