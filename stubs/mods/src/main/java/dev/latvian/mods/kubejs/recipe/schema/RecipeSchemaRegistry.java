// Stand-in for KubeJS's RecipeSchemaRegistry: the recipe namespaces plug-ins add schemas to.
package dev.latvian.mods.kubejs.recipe.schema;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RecipeSchemaRegistry {
    private final Map<String, RecipeNamespace> namespaces = new LinkedHashMap<>();

    public RecipeNamespace namespace(String name) {
        return namespaces.computeIfAbsent(name, RecipeNamespace::new);
    }

    public Map<String, RecipeNamespace> namespaces() {
        return java.util.Collections.unmodifiableMap(namespaces);
    }
}
