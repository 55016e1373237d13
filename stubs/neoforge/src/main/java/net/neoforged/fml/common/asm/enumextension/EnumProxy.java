// Stand-in for FML's EnumProxy: the constructor arguments of an enum constant a mod adds through enumextensions.json.
// The stand-in loader rewrites no enum classes, so no constant is added and getValue has none to give.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

public final class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass;
    private final List<Object> parameters;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    public Object getParameter(int index) {
        return parameters.get(index);
    }

    public int getParameterCount() {
        return parameters.size();
    }

    /** The added constant; none exists without the loader's enum rewriting, so this is null. */
    public T getValue() {
        return null;
    }
}
