// Stand-in for AE2's GenericStack: a key with an amount, and its wrapping into an item stack for slots.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

import appeng.core.definitions.AEItems;

public record GenericStack(AEKey what, long amount) {
    /** The item form of a stack: an item key gives its own stack, other keys a wrapped-stack item. */
    public static ItemStack wrapInItemStack(GenericStack stack) {
        return wrapInItemStack(stack.what(), stack.amount());
    }

    public static ItemStack wrapInItemStack(AEKey what, long amount) {
        if (what instanceof AEItemKey itemKey) {
            return itemKey.toStack((int) Math.min(Integer.MAX_VALUE, amount));
        }
        ItemStack wrapped = new ItemStack(AEItems.WRAPPED_GENERIC_STACK.asItem());
        wrapped.set(appeng.api.ids.AEComponents.WRAPPED_STACK, new GenericStack(what, amount));
        return wrapped;
    }

    /** The stack a wrapped-stack item holds; null for any other item. */
    public static GenericStack unwrapItemStack(ItemStack stack) {
        return stack.isEmpty() ? null : stack.get(appeng.api.ids.AEComponents.WRAPPED_STACK);
    }

    public static GenericStack fromItemStack(ItemStack stack) {
        GenericStack unwrapped = unwrapItemStack(stack);
        if (unwrapped != null) {
            return unwrapped;
        }
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }
}
