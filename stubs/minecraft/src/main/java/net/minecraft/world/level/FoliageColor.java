// Stand-in for Minecraft's FoliageColor: the default leaf tint (no colour map is loaded).
package net.minecraft.world.level;

public final class FoliageColor {
    private FoliageColor() {}

    public static int getDefaultColor() {
        return 0xFF48B518;
    }
}
