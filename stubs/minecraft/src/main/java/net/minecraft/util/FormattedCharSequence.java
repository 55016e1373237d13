// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, held as its plain string.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The characters of the line, formatting codes included. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
