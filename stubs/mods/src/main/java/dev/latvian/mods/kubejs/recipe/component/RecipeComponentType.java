// Stand-in for KubeJS's RecipeComponentType: the registered id of a recipe component.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.resources.ResourceLocation;

public final class RecipeComponentType<T> {
    private final ResourceLocation id;
    private final RecipeComponent<T> instance;

    private RecipeComponentType(ResourceLocation id, RecipeComponent<T> instance) {
        this.id = id;
        this.instance = instance;
    }

    /** A type with a single component, which takes no options. */
    public static <T> RecipeComponentType<T> unit(ResourceLocation id, RecipeComponent<T> instance) {
        return new RecipeComponentType<>(id, instance);
    }

    public ResourceLocation id() {
        return id;
    }

    public RecipeComponent<T> instance() {
        return instance;
    }
}
