// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries a server reloads (loot tables).
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        /** The registered table, or the empty table when no data defines it. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = BuiltInRegistries.registry(Registries.LOOT_TABLE).get(key);
            if (table == null) {
                table = LootTable.fromData(key.location());
            }
            return table == null ? LootTable.EMPTY : table;
        }
    }
}
