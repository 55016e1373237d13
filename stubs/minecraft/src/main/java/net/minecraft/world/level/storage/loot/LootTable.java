// Stand-in for Minecraft's LootTable: tables read from data roll their item entries by weight; block loot tables (data/<ns>/loot_table/blocks)
// are read for block drops: item entries with set_count, and block_state_property, match_tool (items, enchantments),
// random_chance, inverted and any_of conditions on pools, entries and functions.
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
    public static final LootTable EMPTY = new LootTable(null);
    private static Map<ResourceLocation, JsonObject> blockTables;
    private static Map<ResourceLocation, JsonObject> tables;
    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    /** The table a data pack defines at data/<ns>/loot_table/<path>.json, or null when none does. */
    public static synchronized LootTable fromData(ResourceLocation id) {
        // Read once and kept; Minecraft rereads loot tables when data packs reload.
        if (tables == null) {
            tables = net.minecraft.resources.RegistryDataLoader.files("loot_table");
        }
        JsonObject json = tables.get(id);
        return json == null ? null : new LootTable(json);
    }

    /** Each pool rolls its number of times (a number or a uniform range); each roll picks one item entry by weight, with set_count. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        net.minecraft.util.RandomSource random = params.getLevel().getRandom();
        for (JsonElement pool : json != null && json.has("pools") ? json.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject poolJson = pool.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement entry : poolJson.getAsJsonArray("entries")) {
                // Entries of other types, such as empty, tag or alternatives, are dropped before
                // weighing, so they never take a share of a roll; in Minecraft an empty entry's
                // weight can make a roll yield nothing.
                if ("minecraft:item".equals(entry.getAsJsonObject().get("type").getAsString())) {
                    entries.add(entry.getAsJsonObject());
                    total += weight(entry.getAsJsonObject());
                }
            }
            // Pool and entry conditions, bonus_rolls, quality and luck are not read here, unlike
            // Minecraft's rolls.
            for (int roll = number(poolJson.get("rolls"), random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    if ((pick -= weight(entry)) < 0) {
                        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
                        for (JsonElement function : entry.has("functions") ? entry.getAsJsonArray("functions") : new com.google.gson.JsonArray()) {
                            if ("minecraft:set_count".equals(function.getAsJsonObject().get("function").getAsString())) {
                                // Only set_count runs; Minecraft applies every function on the
                                // entry, such as enchant_randomly or set_damage.
                                stack.setCount(number(function.getAsJsonObject().get("count"), random));
                            }
                        }
                        items.add(stack);
                        break;
                    }
                }
            }
        }
        return items;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int number(JsonElement value, net.minecraft.util.RandomSource random) {
        if (value == null) {
            return 1;
        }
        if (value.isJsonPrimitive()) {
            return value.getAsInt();
        }
        int min = value.getAsJsonObject().get("min").getAsInt();
        return min + random.nextInt(value.getAsJsonObject().get("max").getAsInt() - min + 1);
    }

    /** What breaking a block in this state drops by its loot table, or null when the block has no table. */
    public static List<ItemStack> blockDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = block == null ? null : blockTables().get(block);
        if (table == null) {
            return null;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement pool : table.has("pools") ? table.getAsJsonArray("pools") : new com.google.gson.JsonArray()) {
            JsonObject poolJson = pool.getAsJsonObject();
            // A range of rolls counts as one roll here; Minecraft draws a number within the range.
            int rolls = poolJson.has("rolls") && poolJson.get("rolls").isJsonPrimitive() ? poolJson.get("rolls").getAsInt() : 1;
            if (!conditionsHold(poolJson, state, params)) {
                continue;
            }
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement entry : poolJson.getAsJsonArray("entries")) {
                    JsonObject entryJson = entry.getAsJsonObject();
                    // The first item entry whose conditions hold wins, and other types such as
                    // alternatives are skipped; Minecraft picks by weight among all entries that
                    // pass and expands alternatives to their first passing child.
                    if ("minecraft:item".equals(entryJson.get("type").getAsString()) && conditionsHold(entryJson, state, params)) {
                        drops.add(item(entryJson, state, params));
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

    private static ItemStack item(JsonObject entry, BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject functionJson = function.getAsJsonObject();
                // Counts given as ranges and the add flag are ignored, as are other functions such
                // as apply_bonus and explosion_decay, which Minecraft applies.
                if ("minecraft:set_count".equals(functionJson.get("function").getAsString())
                        && functionJson.get("count").isJsonPrimitive() && conditionsHold(functionJson, state, params)) {
                    stack.setCount(functionJson.get("count").getAsInt());
                }
            }
        }
        return stack;
    }

    private static boolean conditionsHold(JsonObject json, BlockState state, LootParams.Builder params) {
        if (json.has("conditions")) {
            for (JsonElement condition : json.getAsJsonArray("conditions")) {
                if (!holds(condition.getAsJsonObject(), state, params)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Conditions not listed here (such as survives_explosion) hold. */
    private static boolean holds(JsonObject condition, BlockState state, LootParams.Builder params) {
        switch (condition.get("condition").getAsString()) {
            case "minecraft:block_state_property" -> {
                for (Map.Entry<String, JsonElement> wanted : condition.has("properties")
                        ? condition.getAsJsonObject("properties").entrySet() : new JsonObject().entrySet()) {
                    if (!wanted.getValue().getAsString().equals(valueName(state, wanted.getKey()))) {
                        return false;
                    }
                }
                return true;
            }
            case "minecraft:random_chance" -> {
                return params.getLevel().random.nextFloat() < condition.get("chance").getAsFloat();
            }
            case "minecraft:inverted" -> {
                return !holds(condition.getAsJsonObject("term"), state, params);
            }
            case "minecraft:any_of" -> {
                for (JsonElement term : condition.getAsJsonArray("terms")) {
                    if (holds(term.getAsJsonObject(), state, params)) {
                        return true;
                    }
                }
                return false;
            }
            case "minecraft:match_tool" -> {
                ItemStack tool = params.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL);
                return tool != null && toolMatches(condition.getAsJsonObject("predicate"), tool);
            }
            default -> {
                return true;
            }
        }
    }

    /** An item predicate: "items" (an id, a list of ids or a #tag) and the "minecraft:enchantments" minimum levels. */
    private static boolean toolMatches(JsonObject predicate, ItemStack tool) {
        if (predicate.has("items")) {
            JsonElement items = predicate.get("items");
            String single = items.isJsonPrimitive() ? items.getAsString() : null;
            boolean matched = single != null && single.startsWith("#")
                    ? tool.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse(single.substring(1))))
                    : false;
            for (JsonElement id : items.isJsonArray() ? items.getAsJsonArray() : List.of(items)) {
                matched |= !id.getAsString().startsWith("#") && tool.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id.getAsString())));
            }
            if (!matched) {
                return false;
            }
        }
        JsonObject predicates = predicate.has("predicates") ? predicate.getAsJsonObject("predicates") : new JsonObject();
        for (JsonElement wanted : predicates.has("minecraft:enchantments") ? predicates.getAsJsonArray("minecraft:enchantments") : new com.google.gson.JsonArray()) {
            JsonObject enchantment = wanted.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(enchantment.get("enchantments").getAsString());
            // The max of levels is not read; in Minecraft the range also caps the level.
            int min = enchantment.has("levels") ? enchantment.getAsJsonObject("levels").get("min").getAsInt() : 1;
            int level = 0;
            for (var entry : tool.getOrDefault(net.minecraft.core.component.DataComponents.ENCHANTMENTS,
                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY).entrySet()) {
                level = entry.getKey().is(id) ? entry.getIntValue() : level;
            }
            if (level < min) {
                return false;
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
