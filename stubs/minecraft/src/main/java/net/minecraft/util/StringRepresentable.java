// Stand-in for Minecraft's StringRepresentable: a value with a fixed serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
