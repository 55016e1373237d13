// Stand-in for Minecraft's LootTable: a table with no pools rolls nothing; block loot tables (data/<ns>/loot_table/blocks)
// are read for block drops: item entries with set_count, and block_state_property conditions on pools, entries and functions.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
    private static Map<ResourceLocation, JsonObject> blockTables;

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return new ObjectArrayList<>();
    }

    /** What breaking a block in this state drops by its loot table, or null when the block has no table. */
    public static List<ItemStack> blockDrops(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = block == null ? null : blockTables().get(block);
        if (table == null) {
            return null;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : table.has("pools") ? table.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject poolJson = pool.getAsJsonObject();
            int rolls = poolJson.has("rolls") && poolJson.get("rolls").isJsonPrimitive() ? poolJson.get("rolls").getAsInt() : 1;
            if (!conditionsHold(poolJson, state)) {
                continue;
            }
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement entry : poolJson.getAsJsonArray("entries")) {
                    JsonObject entryJson = entry.getAsJsonObject();
                    if ("minecraft:item".equals(entryJson.get("type").getAsString()) && conditionsHold(entryJson, state)) {
                        drops.add(item(entryJson, state));
                        break;
                    }
                }
            }
        }
        return drops;
    }

    private static synchronized Map<ResourceLocation, JsonObject> blockTables() {
        if (blockTables == null) {
            blockTables = new LinkedHashMap<>();
            net.minecraft.resources.RegistryDataLoader.files("loot_table").forEach((id, json) -> {
                if (id.getPath().startsWith("blocks/")) {
                    blockTables.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring("blocks/".length())), json);
                }
            });
        }
        return blockTables;
    }

    private static ItemStack item(JsonObject entry, BlockState state) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject functionJson = function.getAsJsonObject();
                if ("minecraft:set_count".equals(functionJson.get("function").getAsString())
                        && functionJson.get("count").isJsonPrimitive() && conditionsHold(functionJson, state)) {
                    stack.setCount(functionJson.get("count").getAsInt());
                }
            }
        }
        return stack;
    }

    /** Only block_state_property conditions are checked; others (such as survives_explosion) hold. */
    private static boolean conditionsHold(JsonObject json, BlockState state) {
        if (!json.has("conditions")) {
            return true;
        }
        for (JsonElement condition : json.getAsJsonArray("conditions")) {
            JsonObject conditionJson = condition.getAsJsonObject();
            if ("minecraft:block_state_property".equals(conditionJson.get("condition").getAsString())
                    && conditionJson.has("properties")) {
                for (Map.Entry<String, JsonElement> wanted : conditionJson.getAsJsonObject("properties").entrySet()) {
                    if (!wanted.getValue().getAsString().equals(valueName(state, wanted.getKey()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(BlockState state, String property) {
        for (Property<?> candidate : state.getProperties()) {
            if (candidate.getName().equals(property)) {
                return ((Property) candidate).getName(state.getValue((Property) candidate));
            }
        }
        return null;
    }
}
