/*
 * Reads and writes two helmet upgrades in an item's custom data tag: a "goggles" flag and an
 * integer "mask". The with methods return a single-item copy with the key set and leave the input
 * as it was. The readers return false or -1 when the key is absent.
 */
package thaumcraft.common.items;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class FortressArmorData {
    private FortressArmorData() {
    }

    public static ItemStack withGoggles(ItemStack input) {
        var output = input.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, output, tag -> tag.putByte("goggles", (byte) 1));
        return output;
    }

    public static ItemStack withMask(ItemStack input, int mask) {
        var output = input.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, output, tag -> tag.putInt("mask", mask));
        return output;
    }

    public static boolean hasGoggles(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // Only the presence of the key counts; the stored byte is never read.
        return data != null && data.copyTag().contains("goggles");
    }

    public static int mask(ItemStack stack) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        // -1 means no mask; a stored 0 is a valid mask.
        return data == null || !data.copyTag().contains("mask") ? -1 : data.copyTag().getInt("mask");
    }
}
