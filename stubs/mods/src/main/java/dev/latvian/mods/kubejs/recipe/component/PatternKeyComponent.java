// Stand-in for KubeJS's pattern-key component: the values of a shaped pattern's characters.
package dev.latvian.mods.kubejs.recipe.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.util.TinyMap;
import dev.latvian.mods.rhino.type.TypeInfo;
import net.minecraft.resources.ResourceLocation;

public record PatternKeyComponent<T>(RecipeComponent<T> component) implements RecipeComponent<TinyMap<Character, T>> {
    @Override
    public RecipeComponentType<?> type() {
        return RecipeComponentType.unit(ResourceLocation.fromNamespaceAndPath("kubejs", "pattern_key"), this);
    }

    @Override
    public Codec<TinyMap<Character, T>> codec() {
        return Codec.unboundedMap(Codec.STRING, component.codec()).xmap(map -> {
            Map<Character, T> keys = new LinkedHashMap<>();
            map.forEach((key, value) -> keys.put(key.charAt(0), value));
            return new TinyMap<>(keys);
        }, keys -> {
            Map<String, T> map = new LinkedHashMap<>();
            keys.entries().forEach(entry -> map.put(String.valueOf(entry.key()), entry.value()));
            return map;
        });
    }

    @Override
    public TypeInfo typeInfo() {
        return TypeInfo.of(Map.class);
    }

    /** Scripts give a map from one-character strings to values. */
    @Override
    public TinyMap<Character, T> wrap(RecipeScriptContext cx, Object from) {
        if (!(from instanceof Map<?, ?> map)) {
            throw new IllegalArgumentException("Not a pattern key: " + from);
        }
        Map<Character, T> keys = new LinkedHashMap<>();
        map.forEach((key, value) -> keys.put(String.valueOf(key).charAt(0), component.wrap(cx, value)));
        return new TinyMap<>(keys);
    }
}
