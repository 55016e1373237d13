// Stand-in for Jade's IJadeProvider: a tooltip or data provider, known by its id.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
