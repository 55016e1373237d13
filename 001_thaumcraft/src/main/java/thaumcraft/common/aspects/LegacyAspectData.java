/*
 * Reads item and potion aspect tables, keyed by resource location, from a bundled JSON resource
 * once during class initialisation and hands out copies of their entries. Invalid keys or values
 * are skipped with a warning. A missing resource, or any read or parse exception, leaves both
 * tables empty, so every lookup then returns null.
 */
package thaumcraft.common.aspects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.Thaumcraft;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Immutable TC4 item and potion aspect tables loaded from a bundled JSON resource.
 */
final class LegacyAspectData {
    private static final String RESOURCE = "/data/thaumcraft/aspects/tc4_item_aspects.json";
    /**
     * Initialised with the class, so the resource is read once, on first use of any static method.
     */
    private static final Tables TABLES = load();

    private LegacyAspectData() {
    }

    static AspectList item(ResourceLocation id) {
        AspectList found = TABLES.items.get(id);
        // Returns what copy() gives rather than the stored list; null means the id has no entry.
        return found == null ? null : found.copy();
    }

    static AspectList potion(ResourceLocation id) {
        AspectList found = TABLES.potions.get(id);
        return found == null ? null : found.copy();
    }

    static int itemCount() {
        return TABLES.items.size();
    }

    static int potionCount() {
        return TABLES.potions.size();
    }

    private static Tables load() {
        try (InputStream stream = LegacyAspectData.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) {
                Thaumcraft.LOGGER.error("Missing converted TC4 aspect resource {}", RESOURCE);
                return Tables.EMPTY;
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // A missing items or potions member yields null, which parseTable treats as an
                // empty table.
                var root = JsonParser.parseReader(reader).getAsJsonObject();
                var items = parseTable(root.getAsJsonObject("items"), "items");
                var potions = parseTable(root.getAsJsonObject("potions"), "potions");
                Thaumcraft.LOGGER.info(
                        "Loaded {} TC4 item aspect mappings and {} potion profiles",
                        items.size(),
                        potions.size());
                return new Tables(Map.copyOf(items), Map.copyOf(potions));
            }
        } catch (IOException | RuntimeException exception) {
            Thaumcraft.LOGGER.error("Could not load converted TC4 aspect resource {}", RESOURCE, exception);
            return Tables.EMPTY;
        }
    }

    private static Map<ResourceLocation, AspectList> parseTable(JsonObject table, String tableName) {
        Map<ResourceLocation, AspectList> parsed = new LinkedHashMap<>();
        if (table == null) {
            return parsed;
        }
        for (Map.Entry<String, JsonElement> entry : table.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            if (id == null || !entry.getValue().isJsonObject()) {
                Thaumcraft.LOGGER.warn("Skipping invalid TC4 aspect {} key {}", tableName, entry.getKey());
                continue;
            }
            AspectList aspects = new AspectList();
            for (Map.Entry<String, JsonElement> aspectEntry : entry.getValue().getAsJsonObject().entrySet()) {
                Aspect aspect = Aspect.get(aspectEntry.getKey());
                // A non-numeric amount throws here, and load's catch then empties both tables, not
                // just this value.
                int amount = aspectEntry.getValue().getAsInt();
                // Unknown aspect names and amounts of zero or less are dropped one at a time; the
                // rest of the entry still loads.
                if (aspect == null || amount <= 0) {
                    Thaumcraft.LOGGER.warn("Skipping invalid TC4 aspect value {}:{} for {}", aspectEntry.getKey(), amount, id);
                    continue;
                }
                aspects.add(aspect, amount);
            }
            // An entry whose aspects were all dropped is left out, so lookups return null for it
            // instead of an empty list.
            if (!aspects.isEmpty()) {
                parsed.put(id, aspects);
            }
        }
        return parsed;
    }

    private record Tables(Map<ResourceLocation, AspectList> items, Map<ResourceLocation, AspectList> potions) {
        private static final Tables EMPTY = new Tables(Map.of(), Map.of());
    }
}
