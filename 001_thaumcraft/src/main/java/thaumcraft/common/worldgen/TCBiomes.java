/*
 * Defines registry keys for four Thaumcraft biomes, each made by key() from a path name. Other
 * code passes these keys to the biome registry to get the matching holder, as the client test does
 * for the magical forest.
 */
package thaumcraft.common.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Keys of the Thaumcraft biomes; their bodies come from the biome JSON under
 * data/thaumcraft/worldgen/biome.
 */
public final class TCBiomes {
    public static final ResourceKey<Biome> MAGICAL_FOREST = key("magical_forest");
    public static final ResourceKey<Biome> TAINTED_LAND = key("tainted_land");
    public static final ResourceKey<Biome> EERIE = key("eerie");
    public static final ResourceKey<Biome> ELDRITCH = key("eldritch");

    private TCBiomes() {
    }

    /**
     * Puts the path under the thaumcraft namespace in the biome registry, so "eldritch" becomes
     * the key thaumcraft:eldritch. Making a key does not create a biome.
     */
    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
