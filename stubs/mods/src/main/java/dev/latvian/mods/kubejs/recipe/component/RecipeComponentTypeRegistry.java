// Stand-in for KubeJS's RecipeComponentTypeRegistry: the component types known by id.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RecipeComponentTypeRegistry {
    private final Map<ResourceLocation, RecipeComponentType<?>> types = new LinkedHashMap<>();

    /**
     * Only three types are registered here; KubeJS registers many more.
     */
    public RecipeComponentTypeRegistry() {
        register(ItemStackComponent.ITEM_STACK);
        register(StringComponent.STRING);
        register(NumberComponent.INT.type());
    }

    public void register(RecipeComponentType<?> type) {
        types.put(type.id(), type);
    }

    public RecipeComponentType<?> get(ResourceLocation id) {
        return types.get(id);
    }
}
