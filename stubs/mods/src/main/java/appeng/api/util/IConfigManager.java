// Stand-in for AE2's IConfigManager: the settings a host offers and their current values, saved to NBT.
package appeng.api.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import appeng.api.config.Setting;

public interface IConfigManager {
    static IConfigManager create() {
        return new IConfigManager() {
            private final Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();

            @Override
            public <T extends Enum<T>> void registerSetting(Setting<T> setting, T defaultValue) {
                values.put(setting, defaultValue);
            }

            @Override
            public boolean hasSetting(Setting<?> setting) {
                return values.containsKey(setting);
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T extends Enum<T>> T getSetting(Setting<T> setting) {
                if (!values.containsKey(setting)) {
                    throw new IllegalArgumentException("Setting " + setting + " not registered");
                }
                return (T) values.get(setting);
            }

            @Override
            public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
                getSetting(setting);
                // This stub notifies no change listener, unlike AE2's config manager.
                values.put(setting, value);
            }

            @Override
            public void writeToNBT(CompoundTag tag) {
                values.forEach((s, v) -> tag.putString(s.getName(), v.name()));
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public boolean readFromNBT(CompoundTag tag) {
                boolean any = false;
                for (Map.Entry<Setting<?>, Enum<?>> e : values.entrySet()) {
                    if (tag.contains(e.getKey().getName())) {
                        // In this stub, a saved name that matches no constant makes Enum.valueOf
                        // throw and ends the read, while AE2 catches that and keeps the old value.
                        e.setValue(Enum.valueOf((Class) e.getValue().getDeclaringClass(), tag.getString(e.getKey().getName())));
                        any = true;
                    }
                }
                return any;
            }
        };
    }

    <T extends Enum<T>> void registerSetting(Setting<T> setting, T defaultValue);

    boolean hasSetting(Setting<?> setting);

    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    void writeToNBT(CompoundTag tag);

    boolean readFromNBT(CompoundTag tag);
}
