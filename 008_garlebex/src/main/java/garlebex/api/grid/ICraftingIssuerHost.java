/*
 * Callback contract for a host asked to launch crafting of an aspect amount.
 */
package garlebex.api.grid;

import net.minecraft.resources.ResourceLocation;

public interface ICraftingIssuerHost {
    void launchCrafting(ResourceLocation aspect, long crafted);
}
