// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, found by key.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    private BuiltInRegistries() {}

    /** The registry under this key, made empty the first time it is asked for (mods' own registries too). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) REGISTRY.get(key.location());
        if (registry == null) {
            registry = new MappedRegistry<>(key);
            REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) ResourceKey.create(REGISTRY.key(), key.location()), registry);
        }
        return registry;
    }
}
