/*
 * Converts Thaumcraft aspect lists between KubeJS script values, JSON and a codec, so recipe
 * schemas can take an aspects field. Script input goes through wrap(), which picks a path by
 * runtime type and hands off to parseString, fromMap or fromJsonObject; each path looks names up
 * with Aspect.getAspect and throws on an unknown one. The codec and writeToJson both emit a
 * name-to-amount object that fromMap and readFromJson accept back. The class holds no state and is
 * shared through INSTANCE.
 */
package fenvatia.kubejs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentValue;
import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import fenvatia.FenvaTia;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * KubeJS recipe component for {@link AspectList}.
 *
 * Scripts may pass the aspect list in any of the following formats:
 * <ul>
 *   <li>A map: {@code {ignis: 4, aqua: 4}}</li>
 *   <li>An array of strings: {@code ["ignis 4", "aqua 4"]}</li>
 *   <li>A single string: {@code "ignis 4"}</li>
 *   <li>An already-wrapped {@link AspectList}</li>
 *   <li>A JSON object/array</li>
 * </ul>
 */
public final class AspectListComponent implements RecipeComponent<AspectList> {
    /**
     * The single shared instance, used by TYPE and by the plugin's ASPECTS key; the private
     * constructor keeps it the only one.
     */
    public static final AspectListComponent INSTANCE = new AspectListComponent();

    /**
     * Registered by the plugin under fenvatia:aspect_list; INSTANCE must be set before this
     * line runs, which field order guarantees.
     */
    private static final RecipeComponentType<?> TYPE = RecipeComponentType.unit(
            ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "aspect_list"), INSTANCE);

    /**
     * Decodes a string-to-int map into an AspectList and encodes it back; an exception in either
     * direction, such as an unknown aspect name, becomes a DataResult error instead of
     * propagating.
     */
    private static final Codec<AspectList> CODEC = Codec
            .unboundedMap(Codec.STRING, Codec.INT)
            .flatXmap(
                    map -> {
                        try {
                            return DataResult.success(fromMap(map));
                        } catch (Exception e) {
                            return DataResult.error(() -> "Invalid aspect list: " + e.getMessage());
                        }
                    },
                    list -> {
                        try {
                            return DataResult.success(toMap(list));
                        } catch (Exception e) {
                            return DataResult.error(() -> "Invalid aspect list: " + e.getMessage());
                        }
                    });

    private AspectListComponent() {
    }

    @Override
    public RecipeComponentType<?> type() {
        return TYPE;
    }

    @Override
    public Codec<AspectList> codec() {
        return CODEC;
    }

    @Override
    public TypeInfo typeInfo() {
        // Any script value is accepted; conversion happens in wrap()
        return TypeInfo.of(Object.class);
    }

    @Override
    public AspectList wrap(RecipeScriptContext cx, Object from) {
        // An AspectList is returned as is, not copied.
        if (from instanceof AspectList list) {
            return list;
        }

        if (from instanceof String s) {
            return parseString(s);
        }

        // List elements that are neither strings nor AspectLists are skipped silently, so ["ignis
        // 4", 7] yields only ignis 4.
        if (from instanceof List<?> list) {
            AspectList result = new AspectList();
            for (Object o : list) {
                if (o instanceof String s) {
                    result.add(parseString(s));
                } else if (o instanceof AspectList al) {
                    result.add(al);
                }
            }
            return result;
        }

        if (from instanceof Map<?, ?> map) {
            return fromMap(map);
        }

        // Only string entries of a JSON array are read; a JSON object goes through fromJsonObject,
        // and any other JSON element falls through to the exception below.
        if (from instanceof JsonElement json) {
            if (json.isJsonObject()) {
                return fromJsonObject(json.getAsJsonObject());
            } else if (json.isJsonArray()) {
                AspectList result = new AspectList();

                for (JsonElement e : json.getAsJsonArray()) {
                    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                        result.add(parseString(e.getAsString()));
                    }
                }

                return result;
            }
        }

        throw new IllegalArgumentException("Cannot convert " + from + " to AspectList");
    }

    /**
     * Trims, then splits on runs of whitespace: "  ignis   4 " gives [ignis, 4], so amount 4,
     * while "aqua" alone gets amount 1. Tokens after the second are ignored, and a non-numeric
     * amount makes Integer.parseInt throw NumberFormatException.
     */
    private static AspectList parseString(String s) {
        String[] parts = s.trim().split("\\s+");
        Aspect aspect = Aspect.getAspect(parts[0]);

        if (aspect == null) {
            throw new IllegalArgumentException("Unknown aspect '" + parts[0] + "'");
        }

        int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        return new AspectList().add(aspect, amount);
    }

    /**
     * Keys are turned into strings with String.valueOf, and values must be Numbers or the cast
     * throws ClassCastException; intValue truncates, so 4.7 becomes 4. The first unknown aspect
     * aborts the whole conversion.
     */
    private static AspectList fromMap(Map<?, ?> map) {
        AspectList result = new AspectList();

        for (Map.Entry<?, ?> e : map.entrySet()) {
            Aspect aspect = Aspect.getAspect(String.valueOf(e.getKey()));

            if (aspect == null) {
                throw new IllegalArgumentException("Unknown aspect '" + e.getKey() + "'");
            }

            result.add(aspect, ((Number) e.getValue()).intValue());
        }

        return result;
    }

    /**
     * Same rules as fromMap; a value Gson cannot read as an int makes getAsInt throw.
     */
    private static AspectList fromJsonObject(JsonObject obj) {
        AspectList result = new AspectList();

        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            Aspect aspect = Aspect.getAspect(e.getKey());

            if (aspect == null) {
                throw new IllegalArgumentException("Unknown aspect '" + e.getKey() + "'");
            }

            result.add(aspect, e.getValue().getAsInt());
        }

        return result;
    }

    /**
     * LinkedHashMap keeps the order getAspects returns, and null entries are skipped.
     */
    private static Map<String, Integer> toMap(AspectList list) {
        Map<String, Integer> map = new LinkedHashMap<>();

        for (Aspect aspect : list.getAspects()) {
            if (aspect != null) {
                map.put(aspect.getTag(), list.getAmount(aspect));
            }
        }

        return map;
    }

    @Override
    public void writeToJson(KubeRecipe recipe, RecipeComponentValue<AspectList> cv, JsonObject json) {
        // Write the aspect list as a JSON object: {ignis: 4, aqua: 4}
        JsonObject obj = new JsonObject();

        // Same shape as toMap, so readFromJson and the codec can read it back.
        for (Aspect aspect : cv.value.getAspects()) {
            if (aspect != null) {
                obj.add(aspect.getTag(), new JsonPrimitive(cv.value.getAmount(aspect)));
            }
        }

        json.add(cv.key.name, obj);
    }

    @Override
    public void readFromJson(KubeRecipe recipe, RecipeComponentValue<AspectList> cv, JsonObject json) {
        // A missing key or a non-object value leaves cv.value unchanged.
        JsonElement v = json.get(cv.key.name);

        if (v != null && v.isJsonObject()) {
            cv.value = fromJsonObject(v.getAsJsonObject());
        }
    }
}
