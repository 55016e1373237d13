// Stand-in for Minecraft's DyedItemColor component.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public static int getOrDefault(ItemStack stack, int fallback) {
        DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
        // The rgb is returned as stored, whereas vanilla makes its alpha opaque.
        return color != null ? color.rgb() : fallback;
    }
}
