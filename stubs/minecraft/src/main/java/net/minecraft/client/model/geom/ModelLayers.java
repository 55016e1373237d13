// Stand-in for Minecraft's ModelLayers: the vanilla model layers the mods bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only a few of Minecraft's vanilla layers are declared in this stub.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = layer("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = layer("player", "outer_armor");
    public static final ModelLayerLocation ZOMBIE = main("zombie");
    public static final ModelLayerLocation ZOMBIE_VILLAGER = main("zombie_villager");
    public static final ModelLayerLocation GIANT = main("giant");
    public static final ModelLayerLocation ENDERMAN = main("enderman");
    public static final ModelLayerLocation WITCH = main("witch");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation SPIDER = main("spider");
    public static final ModelLayerLocation SLIME = main("slime");
    public static final ModelLayerLocation SLIME_OUTER = layer("slime", "outer");
    public static final ModelLayerLocation CREEPER = main("creeper");
    public static final ModelLayerLocation CREEPER_ARMOR = layer("creeper", "armor");
    public static final ModelLayerLocation CHICKEN = main("chicken");
    public static final ModelLayerLocation COW = main("cow");
    public static final ModelLayerLocation PIG = main("pig");

    private ModelLayers() {}

    private static ModelLayerLocation main(String model) {
        return layer(model, "main");
    }

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
