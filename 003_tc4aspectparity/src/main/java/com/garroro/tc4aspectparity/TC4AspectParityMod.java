/*
 * Reads an item-to-aspect table from a JSON classpath resource and registers each valid entry with
 * the Thaumcraft API as object tags. The constructor hooks two events whose handlers both call
 * applyTable, so the table is applied during common setup and again before each server start.
 * applyTable loads the table through loadTable, validates each entry, resolves its id in the item
 * registry, builds an AspectList and registers it under three keys, then prints counts. text turns
 * absent or non-string fields into an empty string for these checks.
 */
package com.garroro.tc4aspectparity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * 在通用初始化和服务器启动前，把物品名-要素对照表写入 TC4 的物品要素注册。
 */
@Mod(TC4AspectParityMod.MOD_ID)
public final class TC4AspectParityMod {
    public static final String MOD_ID = "tc4aspectparity";

    private static final String TABLE = "/data/" + MOD_ID + "/object_tags.json";

    public TC4AspectParityMod(IEventBus bus) {
        bus.addListener(this::onCommonSetup);
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers applyTable to the work queued from common setup rather than running
        // it directly on the event's thread.
        event.enqueueWork(TC4AspectParityMod::applyTable);
    }

    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        applyTable();
    }

    static void applyTable() {
        JsonObject table;
        try {
            table = loadTable();
        } catch (IOException | RuntimeException ex) {
            // Any read or parse failure, including a root that is not a JSON object, aborts the
            // whole run before anything is registered.
            System.err.println("[" + MOD_ID + "] 无法读取要素对照表: " + ex);
            return;
        }

        int added = 0;
        int missingItem = 0;
        int missingAspect = 0;
        int skipped = 0;
        List<String> examples = new ArrayList<>();
        JsonArray entries = table.getAsJsonArray("entries");
        for (JsonElement raw : entries) {
            if (!raw.isJsonObject()) {
                skipped++;
                continue;
            }
            JsonObject entry = raw.getAsJsonObject();
            String id = text(entry, "id");
            JsonObject aspects = entry.has("aspects") && entry.get("aspects").isJsonObject()
                ? entry.getAsJsonObject("aspects")
                : null;
            // Entries need a non-empty string id and a non-empty aspects object; anything else
            // counts as skipped, not as a missing item.
            if (id.isEmpty() || aspects == null || aspects.entrySet().isEmpty()) {
                skipped++;
                continue;
            }

            ResourceLocation itemId;
            try {
                itemId = ResourceLocation.parse(id);
            } catch (RuntimeException ignored) {
                skipped++;
                continue;
            }

            Item item = BuiltInRegistries.ITEM.get(itemId);
            // The registry can return a fallback item for an unknown id, so the item's own key
            // must round-trip to the parsed id to count as found.
            if (item == null || item == Items.AIR || !itemId.equals(BuiltInRegistries.ITEM.getKey(item))) {
                missingItem++;
                // Every missing id is counted, but only the first eight are kept for the error
                // lines printed after the summary.
                if (examples.size() < 8) {
                    examples.add(id);
                }
                continue;
            }

            AspectList list = new AspectList();
            boolean hasUsableAspect = false;
            for (Map.Entry<String, JsonElement> aspectEntry : aspects.entrySet()) {
                Aspect aspect = Aspect.get(aspectEntry.getKey());
                // A non-primitive amount becomes 0 and is rejected below. For example
                // {"aqua":3,"xyz":2} with xyz unknown adds aqua 3, raises missingAspect by 1, and
                // still registers the item.
                int amount = aspectEntry.getValue().isJsonPrimitive()
                    ? aspectEntry.getValue().getAsInt()
                    : 0;
                if (aspect != null && amount > 0) {
                    list.add(aspect, amount);
                    hasUsableAspect = true;
                } else {
                    missingAspect++;
                }
            }

            // If every aspect of an entry was rejected, nothing is registered and the entry counts
            // as skipped.
            if (!hasUsableAspect) {
                skipped++;
                continue;
            }

            // The same list is registered for a fresh stack, for the item's default stack when it
            // is non-empty, and for the item with the value 32767.
            ThaumcraftApi.registerObjectTag(new ItemStack(item), list);
            ItemStack defaultStack = item.getDefaultInstance();
            if (!defaultStack.isEmpty()) {
                ThaumcraftApi.registerObjectTag(defaultStack, list);
            }
            ThaumcraftApi.registerObjectTag(item, 32767, list);
            added++;
        }

        System.out.println("[" + MOD_ID + "] 已写入 TC4 物品要素 " + added
            + " 条，缺物品 " + missingItem
            + "，缺要素 " + missingAspect
            + "，跳过 " + skipped
            + "，源=" + text(table, "source"));
        for (String example : examples) {
            System.err.println("[" + MOD_ID + "] 当前注册表没有: " + example);
        }
    }

    private static JsonObject loadTable() throws IOException {
        InputStream stream = TC4AspectParityMod.class.getResourceAsStream(TABLE);
        if (stream == null) {
            throw new IOException("missing classpath resource " + TABLE);
        }
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(stream, StandardCharsets.UTF_8)
        )) {
            // getAsJsonObject throws when the root is not an object; applyTable catches that as a
            // RuntimeException.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String text(JsonObject object, String name) {
        // Missing, null or non-string values all yield "", so callers only need an isEmpty check.
        if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
            return "";
        }
        try {
            return object.get(name).getAsString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Builds an insertion-ordered map of aspect name to amount, dropping non-primitive values and
     * amounts of zero or less; a null object gives an empty map.
     */
    static Map<String, Integer> readAspects(JsonObject object) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if (object == null) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getValue().isJsonPrimitive()) {
                continue;
            }
            int amount = entry.getValue().getAsInt();
            if (amount > 0) {
                result.put(entry.getKey(), amount);
            }
        }
        return result;
    }
}
