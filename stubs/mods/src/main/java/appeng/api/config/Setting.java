// Stand-in for AE2's Setting: a named configuration option over an enum's values.
package appeng.api.config;

import java.util.EnumSet;
import java.util.Set;

public final class Setting<T extends Enum<T>> {
    private final String name;
    private final Set<T> values;

    Setting(String name, Class<T> type) {
        this.name = name;
        this.values = EnumSet.allOf(type);
    }

    public String getName() {
        return name;
    }

    public Set<T> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
