// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container block entity that may name a loot table (with seed) in its saved data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected String lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Names the loot table rolled into the container when it is first opened. */
    public void setLootTable(net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> table, long seed) {
        lootTable = table == null ? null : table.location().toString();
        lootTableSeed = seed;
    }

    /** Reads a named loot table; true when one was there (the items are then left unread). */
    protected boolean tryLoadLootTable(CompoundTag tag) {
        if (tag.contains("LootTable")) {
            lootTable = tag.getString("LootTable");
            lootTableSeed = tag.getLong("LootTableSeed");
            return true;
        }
        return false;
    }

    protected boolean trySaveLootTable(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.putString("LootTable", lootTable);
        if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        return true;
    }
}
