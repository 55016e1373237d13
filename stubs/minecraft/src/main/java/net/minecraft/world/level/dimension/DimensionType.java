// Stand-in for Minecraft's DimensionType: a dimension's build height and sky/ceiling flags.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
}
