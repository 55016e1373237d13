// Stand-in for Minecraft's StringUtil: blank checks and the filtering of typed text.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    /** Drops the characters a player may not type: control characters, delete and the section sign. */
    public static String filterText(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
