// Stand-in for AE2's AEItemKey: an item with its data components, as a key of count one.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    /**
     * Writes only the item id, so a key decoded from it loses its data components; AE2's codec
     * keeps them, as this class's packet reader does by reading the whole stack.
     */
    public static final MapCodec<AEItemKey> MAP_CODEC = ResourceLocation.CODEC.fieldOf("id")
            .xmap(id -> of(BuiltInRegistries.ITEM.get(id)), AEItemKey::getId);

    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"), AEItemKey.class,
            Component.translatable("gui.ae2.Items")) {
        @Override
        public MapCodec<? extends AEKey> codec() {
            return MAP_CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
            return of(ItemStack.STREAM_CODEC.decode(input));
        }
    };

    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** The key of the stack's item and components; null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static boolean matches(AEKey what, ItemStack stack) {
        return what instanceof AEItemKey key && key.matches(stack);
    }

    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    public boolean is(Item item) {
        return stack.getItem() == item;
    }

    public Item getItem() {
        return stack.getItem();
    }

    public ItemStack toStack() {
        return stack.copy();
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public Component getDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public AEKey dropSecondary() {
        return of(stack.getItem());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode();
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
