/*
 * Contract for a source with an active flag that consumes int aspect amounts.
 */
package garlebex.api.grid;

import net.minecraft.resources.ResourceLocation;

public interface IDigiVisSource {
    boolean isActive();
    int consumeVis(ResourceLocation aspect, int amount);
}
