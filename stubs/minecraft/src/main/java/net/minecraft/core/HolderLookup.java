// Stand-in for Minecraft's HolderLookup: read access to registries (Provider) and to one registry (RegistryLookup).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Read-only views over registries: RegistryLookup.of adapts a Registry by handing key and holder
 * lookups to it, and Provider resolves a registry key to such a view, with lookupOrThrow failing
 * when none is present.
 */
public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    default Stream<ResourceKey<T>> listElementIds() {
        return listElements().map(Holder.Reference::key);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        /** The lookup view of a registry. */
        static <T> RegistryLookup<T> of(Registry<T> registry) {
            return new RegistryLookup<>() {
                @Override
                public ResourceKey<? extends Registry<? extends T>> key() {
                    return registry.key();
                }

                @Override
                public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                    return registry.getHolder(key);
                }

                @Override
                public Stream<Holder.Reference<T>> listElements() {
                    return registry.entrySet().stream().map(e -> registry.getHolder(e.getKey()).orElseThrow());
                }
            };
        }
    }

    interface Provider {
        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        /** The ops wrapped with these registries, for codecs that refer to registry entries. */
        default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
            return net.minecraft.resources.RegistryOps.create(ops, this);
        }

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
        }

        /** Lookups over the game's registries (every registry is known by key in BuiltInRegistries here). */
        @SuppressWarnings("unchecked")
        static Provider builtIn() {
            return new Provider() {
                @Override
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    return Optional.of(RegistryLookup.of(BuiltInRegistries.registry((ResourceKey<? extends Registry<T>>) key)));
                }
            };
        }
    }
}
