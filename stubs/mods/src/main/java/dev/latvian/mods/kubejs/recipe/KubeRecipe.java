// Stand-in for KubeJS's KubeRecipe: one recipe made or changed by scripts, its values by schema key and the JSON it is written as.
package dev.latvian.mods.kubejs.recipe;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponentValue;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import net.minecraft.resources.ResourceLocation;

public class KubeRecipe {
    /** Made by a script in this reload rather than read from a data pack. */
    public boolean newRecipe;
    public JsonObject json = new JsonObject();
    public RecipeSchema schema;
    public ResourceLocation type;
    private final Map<RecipeKey<?>, RecipeComponentValue<?>> values = new LinkedHashMap<>();
    private boolean changed;

    /** Reads the schema's values from a data-pack recipe JSON. */
    public void deserialize(RecipeSchema schema, ResourceLocation type, JsonObject json) {
        this.schema = schema;
        this.type = type;
        this.json = json;
        for (RecipeKey<?> key : schema.keys) {
            readValue(key);
        }
    }

    private <T> void readValue(RecipeKey<T> key) {
        RecipeComponentValue<T> value = new RecipeComponentValue<>(key);
        key.component.readFromJson(this, value, json);
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(RecipeKey<T> key) {
        RecipeComponentValue<?> value = values.get(key);
        return value == null ? null : (T) value.value;
    }

    public <T> KubeRecipe setValue(RecipeKey<T> key, T value) {
        RecipeComponentValue<T> holder = new RecipeComponentValue<>(key);
        holder.value = value;
        values.put(key, holder);
        changed = true;
        return this;
    }

    public boolean hasChanged() {
        return changed;
    }

    /** Writes the recipe's values and type into its JSON. */
    @SuppressWarnings("unchecked")
    public KubeRecipe serializeChanges() {
        for (RecipeComponentValue<?> value : values.values()) {
            if (value.value != null) {
                writeValue((RecipeComponentValue<Object>) value);
            }
        }
        json.addProperty("type", (schema.typeOverride != null ? schema.typeOverride : type).toString());
        return this;
    }

    private <T> void writeValue(RecipeComponentValue<T> value) {
        value.key.component.writeToJson(this, value, json);
    }
}
