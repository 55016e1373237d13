// Stand-in for KubeJS's ListRecipeComponent: a list of values of another component.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.rhino.type.TypeInfo;
import net.minecraft.resources.ResourceLocation;

public record ListRecipeComponent<T>(RecipeComponent<T> component, boolean canWriteSelf) implements RecipeComponent<List<T>> {
    @Override
    public RecipeComponentType<?> type() {
        return RecipeComponentType.unit(ResourceLocation.fromNamespaceAndPath("kubejs", "list"), this);
    }

    @Override
    public Codec<List<T>> codec() {
        return component.codec().listOf();
    }

    @Override
    public TypeInfo typeInfo() {
        return TypeInfo.of(List.class);
    }

    @Override
    public List<T> wrap(RecipeScriptContext cx, Object from) {
        List<T> list = new ArrayList<>();
        if (from instanceof Iterable<?> values) {
            values.forEach(value -> list.add(component.wrap(cx, value)));
        } else if (from instanceof Object[] values) {
            for (Object value : values) {
                list.add(component.wrap(cx, value));
            }
        } else if (canWriteSelf) {
            list.add(component.wrap(cx, from));
        } else {
            throw new IllegalArgumentException("Not a list: " + from);
        }
        return list;
    }
}
