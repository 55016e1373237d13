// Stand-in for KubeJS's RecipeComponent: how one kind of recipe value is read from scripts and JSON and written back.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.util.TinyMap;
import dev.latvian.mods.rhino.type.TypeInfo;

public interface RecipeComponent<T> {
    RecipeComponentType<?> type();

    Codec<T> codec();

    TypeInfo typeInfo();

    /** The recipe value for a script value; by default the script value itself. */
    @SuppressWarnings("unchecked")
    default T wrap(RecipeScriptContext cx, Object from) {
        return (T) from;
    }

    default void writeToJson(KubeRecipe recipe, RecipeComponentValue<T> cv, JsonObject json) {
        json.add(cv.key.name, codec().encodeStart(JsonOps.INSTANCE, cv.value).getOrThrow());
    }

    /** Reads the value under the key's first name found in the JSON; leaves it unset when none is. */
    default void readFromJson(KubeRecipe recipe, RecipeComponentValue<T> cv, JsonObject json) {
        for (String name : cv.key.names) {
            JsonElement element = json.get(name);
            if (element != null) {
                cv.value = codec().parse(JsonOps.INSTANCE, element).getOrThrow();
                return;
            }
        }
    }

    default RecipeKey<T> inputKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.INPUT);
    }

    default RecipeKey<T> outputKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.OUTPUT);
    }

    default RecipeKey<T> otherKey(String name) {
        return new RecipeKey<>(this, name, RecipeKey.Role.OTHER);
    }

    default RecipeComponent<List<T>> asList() {
        return new ListRecipeComponent<>(this, false);
    }

    /** A list that scripts may also give as one value. */
    default RecipeComponent<List<T>> asListOrSelf() {
        return new ListRecipeComponent<>(this, true);
    }

    /** The key of a shaped pattern: one value per pattern character. */
    default RecipeComponent<TinyMap<Character, T>> asPatternKey() {
        return new PatternKeyComponent<>(this);
    }
}
