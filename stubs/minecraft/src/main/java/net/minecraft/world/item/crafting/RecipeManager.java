// Stand-in for Minecraft's RecipeManager: the loaded recipes, held in memory by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public void add(RecipeHolder<?> holder) {
        byId.put(holder.id(), holder);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(byId.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byId.values().stream().filter(holder -> holder.value().getType() == type)
                .map(holder -> (RecipeHolder<T>) holder).toList();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // An all-empty input is still tested against each recipe here, while Minecraft returns no
        // recipe for it without testing any.
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
