// Stand-in for Minecraft's RegistryAccess: the registries of a server by key (static and data-driven alike, all held in BuiltInRegistries here).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(HolderLookup.RegistryLookup::of);
    }

    /** Every registry the game knows, made on first use. */
    Frozen BUILT_IN = new Frozen() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of(BuiltInRegistries.registry((ResourceKey<? extends Registry<E>>) key));
        }
    };

    /** The registries held in the registry of registries (here: all of them). */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return BUILT_IN;
    }

    interface Frozen extends RegistryAccess {
    }
}
