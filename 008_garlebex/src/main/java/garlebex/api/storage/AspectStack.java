/*
 * Immutable record implementation of IAspectStack pairing an aspect id with a long amount.
 */
package garlebex.api.storage;

import net.minecraft.resources.ResourceLocation;

public record AspectStack(ResourceLocation aspectId, long amount) implements IAspectStack {
    /**
     * Its amount is 0, so isEmpty returns true for this constant.
     */
    public static final AspectStack EMPTY = new AspectStack(ResourceLocation.fromNamespaceAndPath("garlebex", "empty"), 0L);

    @Override
    public boolean isEmpty() {
        // Negative amounts also count as empty, e.g. -5 gives true.
        return amount <= 0L;
    }

    @Override
    public IAspectStack copy(long newAmount) {
        // Keeps the aspect id and changes only the amount.
        return new AspectStack(aspectId, newAmount);
    }
}
