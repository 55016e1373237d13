/*
 * Converts one item stack to and from a small compound tag that records the item's registry key,
 * its count and any custom data component, and drops every other component. An empty stack saves
 * as an empty tag.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

final class TCBlockEntityStacks {
    private TCBlockEntityStacks() {
    }

    static CompoundTag save(ItemStack stack) {
        final CompoundTag tag = new CompoundTag();
        if (!stack.isEmpty()) {
            tag.putString("Item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            tag.putInt("Count", stack.getCount());
            final CompoundTag custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!custom.isEmpty()) {
                tag.put("CustomData", custom);
            }
        }
        return tag;
    }

    /**
     * A missing "Item" key, or a key that names no registered item, gives an empty stack. Counts
     * below 1 are raised to 1, so a stored Count of 0 loads as a single item.
     */
    static ItemStack load(CompoundTag tag) {
        if (!tag.contains("Item")) {
            return ItemStack.EMPTY;
        }
        final var item = BuiltInRegistries.ITEM.getOptional(
                ResourceLocation.parse(tag.getString("Item"))).orElse(Items.AIR);
        if (item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        final ItemStack stack = new ItemStack(item, Math.max(1, tag.getInt("Count")));
        if (tag.contains("CustomData")) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag.getCompound("CustomData")));
        }
        return stack;
    }
}
