// Stand-in for Minecraft's ModelLayerLocation: names one baked model layer (model id and layer name).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {

    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
