// Stand-in for NeoForge's RegisterEvent: fired on each mod bus once per registry so mods fill it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** Hands the consumer a helper registering into the registry, when this event is for it. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, java.util.function.Consumer<RegisterHelper<T>> consumer) {
        if (registryKey.equals(key)) {
            Registry<T> target = (Registry<T>) registry;
            consumer.accept((name, value) -> target.register(ResourceKey.create(key, name), value));
        }
    }

    /**
     * Only the ResourceLocation overload is declared in this stub, whereas NeoForge's helper also
     * offers one taking a ResourceKey.
     */
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (registryKey.equals(key)) {
            Registry<T> target = (Registry<T>) registry;
            target.register(ResourceKey.create(key, name), valueSupplier.get());
        }
    }
}
