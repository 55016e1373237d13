/*
 * Contract for an aspect id with an amount, an emptiness test and an amount-changing copy.
 */
package garlebex.api.storage;

import net.minecraft.resources.ResourceLocation;

public interface IAspectStack {
    ResourceLocation aspectId();
    long amount();
    boolean isEmpty();
    IAspectStack copy(long newAmount);
}
