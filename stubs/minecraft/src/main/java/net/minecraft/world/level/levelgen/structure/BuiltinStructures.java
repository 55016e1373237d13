// Stand-in for Minecraft's BuiltinStructures: keys of the vanilla structures.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltinStructures {
    private BuiltinStructures() {}

    public static final ResourceKey<Structure> DESERT_PYRAMID = key("desert_pyramid");
    public static final ResourceKey<Structure> JUNGLE_TEMPLE = key("jungle_pyramid");
    public static final ResourceKey<Structure> SWAMP_HUT = key("swamp_hut");
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");

    private static ResourceKey<Structure> key(String name) {
        return ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace(name));
    }
}
