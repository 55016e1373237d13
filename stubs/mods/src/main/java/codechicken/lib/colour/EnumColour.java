// Stand-in for CodeChicken Lib's EnumColour: the sixteen dye colours, numbered as wool metadata.
package codechicken.lib.colour;

public enum EnumColour {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public int getWoolMeta() {
        return ordinal();
    }
}
