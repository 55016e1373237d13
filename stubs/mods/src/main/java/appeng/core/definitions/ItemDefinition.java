// Stand-in for AE2's ItemDefinition: one AE2 item, registered under the ae2 namespace.
package appeng.core.definitions;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(ResourceLocation id, T item) {
        this.id = id;
        // Registers immediately, unlike AE2's deferred register; this must run before the item
        // registry freezes.
        this.item = Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public T asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }

    public boolean is(ItemStack stack) {
        return stack.is(item);
    }
}
