// Stand-in for KubeJS's NumberComponent: a whole-number value.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.rhino.type.TypeInfo;
import net.minecraft.resources.ResourceLocation;

public final class NumberComponent implements RecipeComponent<Integer> {
    public static final NumberComponent INT = new NumberComponent();
    private static final RecipeComponentType<Integer> TYPE =
            RecipeComponentType.unit(ResourceLocation.fromNamespaceAndPath("kubejs", "int"), INT);

    private NumberComponent() {
    }

    @Override
    public RecipeComponentType<?> type() {
        return TYPE;
    }

    @Override
    public Codec<Integer> codec() {
        return Codec.INT;
    }

    @Override
    public TypeInfo typeInfo() {
        return TypeInfo.of(Integer.class);
    }

    @Override
    public Integer wrap(RecipeScriptContext cx, Object from) {
        return from instanceof Number number ? number.intValue() : Integer.parseInt(String.valueOf(from).strip());
    }
}
