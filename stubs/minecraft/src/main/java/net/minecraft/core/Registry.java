// Stand-in for Minecraft's Registry: entries of one kind keyed by ResourceLocation.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Lookup contract for one kind of entry keyed by location, with numeric ids and holders; the
 * defaults build on get, getHolder, keySet and entrySet, the tag helpers filter every entry by
 * tag, and the static register helpers derive entry keys from the registry's key.
 */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation location);

    T get(ResourceKey<T> key);

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(T value);

    T byId(int id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Holder<T> wrapAsHolder(T value);

    /** Adds an entry; the launcher's registration events and DeferredRegister call this. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key().location() + ": " + key.location());
        }
        return value;
    }

    /** Finds this registry's entries by key. */
    default HolderGetter<T> asLookup() {
        return this::getHolder;
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key().location() + ": " + key.location()));
    }

    default Optional<T> getOptional(ResourceLocation location) {
        return Optional.ofNullable(get(location));
    }

    default boolean containsKey(ResourceLocation location) {
        return keySet().contains(location);
    }

    default Set<ResourceKey<T>> registryKeySet() {
        return entrySet().stream().map(Map.Entry::getKey).collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /** The entries carrying the tag. */
    default Iterable<Holder<T>> getTagOrEmpty(net.minecraft.tags.TagKey<T> tag) {
        return HolderSet.tagged(this, tag);
    }

    /** The entries carrying the tag, if any entry carries it. */
    default Optional<HolderSet<T>> getTag(net.minecraft.tags.TagKey<T> tag) {
        HolderSet<T> entries = HolderSet.tagged(this, tag);
        return entries.size() > 0 ? Optional.of(entries) : Optional.empty();
    }

    default int size() {
        return keySet().size();
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation location, T value) {
        registry.register(ResourceKey.create(registry.key(), location), value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation location, T value) {
        return registry.register(ResourceKey.create(registry.key(), location), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }
}
