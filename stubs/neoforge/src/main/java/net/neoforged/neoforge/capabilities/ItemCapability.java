// Stand-in for NeoForge's ItemCapability: a capability looked up on item stacks, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> ALL = new HashMap<>();

    private final ResourceLocation name;
    /**
     * One provider per item, so a later registration for the same item replaces the earlier one;
     * NeoForge keeps every provider and asks each in turn until one answers.
     */
    final Map<Item, ICapabilityProvider<ItemStack, C, T>> byItem = new IdentityHashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (ItemCapability<T, C>) ALL.computeIfAbsent(name, ItemCapability::new);
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public ResourceLocation name() {
        return name;
    }

    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) {
            return null;
        }
        ICapabilityProvider<ItemStack, C, T> provider = byItem.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }
}
