// Stand-in for Minecraft's TagLoader: reads data/<namespace>/tags/<registry>/<tag>.json on the classpath (the files of one tag from several mods adding up) and binds every registry entry to the tags that list it.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    private TagLoader() {
    }

    public static void loadAll() {
        Map<Registry<?>, Map<ResourceLocation, JsonObject>> byRegistry = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonObject> file : tagFiles().entrySet()) {
            String path = file.getKey().getPath();
            // The longest leading folder that names a registry: item/enchantable/repair is the
            // item tag enchantable/repair, worldgen/biome/x the biome tag x.
            for (int slash = path.lastIndexOf('/'); slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
                Registry<?> registry = BuiltInRegistries.REGISTRY.get(ResourceLocation.withDefaultNamespace(path.substring(0, slash)));
                if (registry != null) {
                    byRegistry.computeIfAbsent(registry, r -> new LinkedHashMap<>())
                            .put(ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(slash + 1)), file.getValue());
                    break;
                }
            }
        }
        byRegistry.forEach(TagLoader::bind);
    }

    /** Each tag file by id; files of the same tag from several mods add up their values, unless one says "replace". */
    private static Map<ResourceLocation, JsonObject> tagFiles() {
        Map<ResourceLocation, JsonObject> merged = new LinkedHashMap<>();
        for (Map.Entry<String, java.util.List<java.net.URL>> file
                : net.minecraft.server.packs.resources.ClasspathResources.listAll("data").entrySet()) {
            String path = file.getKey().substring("data/".length());
            int slash = path.indexOf('/');
            if (slash < 0 || !path.endsWith(".json") || !path.startsWith("tags/", slash + 1)) {
                continue;
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(path.substring(0, slash),
                    path.substring(slash + "tags/".length() + 1, path.length() - ".json".length()));
            com.google.gson.JsonArray values = new com.google.gson.JsonArray();
            for (java.net.URL url : file.getValue()) {
                try (java.io.Reader reader = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                    JsonObject json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values = new com.google.gson.JsonArray();
                    }
                    if (json.has("values")) {
                        values.addAll(json.getAsJsonArray("values"));
                    }
                } catch (java.io.IOException e) {
                    // A tag file that cannot be read, or whose JSON is malformed, stops the whole
                    // load here, while Minecraft logs the file and goes on.
                    throw new java.io.UncheckedIOException(e);
                }
            }
            JsonObject tag = new JsonObject();
            tag.add("values", values);
            merged.put(id, tag);
        }
        return merged;
    }

    private static <T> void bind(Registry<T> registry, Map<ResourceLocation, JsonObject> tags) {
        Map<ResourceKey<T>, Set<TagKey<T>>> membership = new LinkedHashMap<>();
        for (ResourceLocation tag : tags.keySet()) {
            TagKey<T> key = TagKey.create(registry.key(), tag);
            for (ResourceLocation member : members(tag, tags, new HashSet<>())) {
                membership.computeIfAbsent(ResourceKey.create(registry.key(), member), k -> new HashSet<>()).add(key);
            }
        }
        membership.forEach((entry, entryTags) -> registry.getHolder(entry).ifPresent(holder -> {
            Set<TagKey<T>> all = new HashSet<>(entryTags);
            holder.tags().forEach(all::add);
            holder.bindTags(all);
        }));
    }

    /** The ids a tag lists, with #other tags expanded; a tag met twice on one path adds nothing more. */
    private static Set<ResourceLocation> members(ResourceLocation tag, Map<ResourceLocation, JsonObject> tags, Set<ResourceLocation> seen) {
        Set<ResourceLocation> found = new HashSet<>();
        JsonObject json = tags.get(tag);
        if (json == null || !seen.add(tag) || !json.has("values")) {
            return found;
        }
        for (JsonElement value : json.getAsJsonArray("values")) {
            // Only the id of an object entry is read, and its required flag is ignored. Minecraft
            // drops a tag whose required entry is missing, but here any id with no registry entry
            // is simply skipped when binding.
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                found.addAll(members(ResourceLocation.parse(id.substring(1)), tags, seen));
            } else {
                found.add(ResourceLocation.parse(id));
            }
        }
        return found;
    }
}
