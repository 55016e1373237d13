// Stand-in for Minecraft's DyeColor: the sixteen dye colours with id, name, texture colour and map colour.
package net.minecraft.world.item;

import net.minecraft.world.level.material.MapColor;

/**
 * Unlike Minecraft's DyeColor, this stub keeps no firework or text colour for each dye and is not
 * a StringRepresentable.
 */
public enum DyeColor {
    WHITE(0, "white", 0xF9FFFE, MapColor.SNOW),
    ORANGE(1, "orange", 0xF9801D, MapColor.COLOR_ORANGE),
    MAGENTA(2, "magenta", 0xC74EBD, MapColor.COLOR_MAGENTA),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA, MapColor.COLOR_LIGHT_BLUE),
    YELLOW(4, "yellow", 0xFED83D, MapColor.COLOR_YELLOW),
    LIME(5, "lime", 0x80C71F, MapColor.COLOR_LIGHT_GREEN),
    PINK(6, "pink", 0xF38BAA, MapColor.COLOR_PINK),
    GRAY(7, "gray", 0x474F52, MapColor.COLOR_GRAY),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97, MapColor.COLOR_LIGHT_GRAY),
    CYAN(9, "cyan", 0x169C9C, MapColor.COLOR_CYAN),
    PURPLE(10, "purple", 0x8932B8, MapColor.COLOR_PURPLE),
    BLUE(11, "blue", 0x3C44AA, MapColor.COLOR_BLUE),
    BROWN(12, "brown", 0x835432, MapColor.COLOR_BROWN),
    GREEN(13, "green", 0x5E7C16, MapColor.COLOR_GREEN),
    RED(14, "red", 0xB02E26, MapColor.COLOR_RED),
    BLACK(15, "black", 0x1D1D21, MapColor.COLOR_BLACK);

    private final int id;
    private final String name;
    private final int textureDiffuseColor;
    private final MapColor mapColor;

    DyeColor(int id, String name, int textureDiffuseColor, MapColor mapColor) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = 0xFF000000 | textureDiffuseColor;
        this.mapColor = mapColor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    public MapColor getMapColor() {
        return mapColor;
    }

    /** Out-of-range ids give WHITE. */
    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }
}
