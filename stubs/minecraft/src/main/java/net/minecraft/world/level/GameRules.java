// Stand-in for Minecraft's GameRules: a level's rule values by key, starting at the vanilla defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3);
    public static final Key<BooleanValue> RULE_DOFIRETICK = new Key<>("doFireTick", 1);

    private final Map<String, Integer> values = new HashMap<>();

    public int getInt(Key<IntegerValue> key) {
        return values.getOrDefault(key.id, key.defaultValue);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return values.getOrDefault(key.id, key.defaultValue) != 0;
    }

    /** Sets a rule, as the /gamerule command does; booleans are 0 or 1. */
    public void set(Key<?> key, int value) {
        values.put(key.id, value);
    }

    public static final class Key<T> {
        private final String id;
        private final int defaultValue;

        private Key(String id, int defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }
    }

    public static final class IntegerValue {
        private IntegerValue() {
        }
    }

    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
