// Stand-in for Minecraft's CustomModelData: an int picking a model override.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
    public static final CustomModelData DEFAULT = new CustomModelData(0);
}
