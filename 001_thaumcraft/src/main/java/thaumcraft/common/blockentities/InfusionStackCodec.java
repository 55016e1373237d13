/*
 * Converts block-entity item stacks to and from NBT. An empty or null stack saves as an empty tag,
 * and an empty tag loads as an empty stack.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

final class InfusionStackCodec {
    private InfusionStackCodec() {
    }

    static CompoundTag save(ItemStack stack, HolderLookup.Provider registries) {
        if (stack == null || stack.isEmpty()) {
            return new CompoundTag();
        }

        Tag encoded = stack.save(registries);
        // If the stack encodes to anything other than a compound, an empty tag is stored, which
        // loads back as an empty stack.
        return encoded instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    static ItemStack load(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // The standard parser is tried first. If it throws or returns an empty stack, the tag goes
        // to TCBlockEntityStacks.load.
        try {
            ItemStack decoded = ItemStack.parseOptional(registries, tag);
            if (!decoded.isEmpty()) {
                return decoded;
            }
        } catch (RuntimeException ignored) {
            // Fall through to the fallback loader below.
        }
        return TCBlockEntityStacks.load(tag);
    }
}
