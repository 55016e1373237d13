// Stand-in for Minecraft's ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(ItemLike item, int count) {
    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }
}
