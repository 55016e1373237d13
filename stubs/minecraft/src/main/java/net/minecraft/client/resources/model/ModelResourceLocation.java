// Stand-in for Minecraft's ModelResourceLocation: a model id with its variant (NeoForge's "standalone" for extra models).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String STANDALONE_VARIANT = "standalone";
    public static final String INVENTORY_VARIANT = "inventory";

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }

    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, INVENTORY_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
