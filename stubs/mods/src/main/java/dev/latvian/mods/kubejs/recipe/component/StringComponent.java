// Stand-in for KubeJS's StringComponent: a text value.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.rhino.type.TypeInfo;
import net.minecraft.resources.ResourceLocation;

public final class StringComponent implements RecipeComponent<String> {
    public static final RecipeComponentType<String> STRING =
            RecipeComponentType.unit(ResourceLocation.fromNamespaceAndPath("kubejs", "string"), new StringComponent());

    private StringComponent() {
    }

    @Override
    public RecipeComponentType<?> type() {
        return STRING;
    }

    @Override
    public Codec<String> codec() {
        return Codec.STRING;
    }

    @Override
    public TypeInfo typeInfo() {
        return TypeInfo.of(String.class);
    }

    @Override
    public String wrap(RecipeScriptContext cx, Object from) {
        return String.valueOf(from);
    }
}
