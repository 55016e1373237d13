// Stand-in for KubeJS's BindingRegistry: the globals plug-ins give scripts, by name.
package dev.latvian.mods.kubejs.script;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BindingRegistry {
    private final Map<String, Object> bindings = new LinkedHashMap<>();

    public void add(String name, Object value) {
        bindings.put(name, value);
    }

    public Map<String, Object> bindings() {
        return Collections.unmodifiableMap(bindings);
    }
}
