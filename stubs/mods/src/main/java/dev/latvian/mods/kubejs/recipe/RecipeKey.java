// Stand-in for KubeJS's RecipeKey: a named value of a recipe schema, with its component and other accepted names.
package dev.latvian.mods.kubejs.recipe;

import java.util.ArrayList;
import java.util.List;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public final class RecipeKey<T> {
    public enum Role { INPUT, OUTPUT, OTHER }

    public final RecipeComponent<T> component;
    public final String name;
    public final Role role;
    public final List<String> names = new ArrayList<>();

    public RecipeKey(RecipeComponent<T> component, String name, Role role) {
        this.component = component;
        this.name = name;
        this.role = role;
        names.add(name);
    }

    /** Other names the value is read under. */
    public RecipeKey<T> alt(String... alternatives) {
        names.addAll(List.of(alternatives));
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
