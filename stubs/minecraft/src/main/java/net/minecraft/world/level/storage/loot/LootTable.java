// Stand-in for Minecraft's LootTable: a table with no pools rolls nothing (no loot table data is loaded).
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return new ObjectArrayList<>();
    }
}
