// Stand-in for KubeJS's server recipe event: scripts make recipes through the registered schemas
// (event.recipes.<namespace>.<name>(values...)); when the event ends each new or changed recipe is serialized.
package dev.latvian.mods.kubejs.recipe;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import net.minecraft.resources.ResourceLocation;

public final class RecipesKubeEvent {
    private final RecipeSchemaRegistry schemas;
    private final List<KubeRecipe> recipes = new ArrayList<>();

    public RecipesKubeEvent(RecipeSchemaRegistry schemas) {
        this.schemas = schemas;
    }

    /** A recipe of the schema {@code type} ("namespace:name"), its values given in the schema's key order. */
    public KubeRecipe recipe(String type, Object... values) {
        ResourceLocation id = ResourceLocation.parse(type);
        RecipeSchema schema = schemas.namespace(id.getNamespace()).get(id.getPath());
        if (schema == null) {
            throw new IllegalArgumentException("Unknown recipe type " + type);
        }
        if (values.length > schema.keys.length) {
            throw new IllegalArgumentException("Too many values for " + type + ": " + values.length);
        }
        KubeRecipe recipe = schema.create();
        recipe.schema = schema;
        recipe.type = id;
        recipe.newRecipe = true;
        RecipeScriptContext context = () -> recipe;
        for (int i = 0; i < values.length; i++) {
            set(recipe, schema.keys[i], context, values[i]);
        }
        recipes.add(recipe);
        return recipe;
    }

    private static <T> void set(KubeRecipe recipe, RecipeKey<T> key, RecipeScriptContext context, Object value) {
        recipe.setValue(key, key.component.wrap(context, value));
    }

    /** Ends the event: serializes every new or changed recipe and returns the JSON of each. */
    public List<JsonObject> post() {
        List<JsonObject> written = new ArrayList<>();
        for (KubeRecipe recipe : recipes) {
            if (recipe.newRecipe || recipe.hasChanged()) {
                written.add(recipe.serializeChanges().json);
            }
        }
        return written;
    }
}
