// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists: keys of the built-in climate presets.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MultiNoiseBiomeSourceParameterLists {
    private MultiNoiseBiomeSourceParameterLists() {}

    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> NETHER = key("nether");
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD = key("overworld");

    private static ResourceKey<MultiNoiseBiomeSourceParameterList> key(String name) {
        return ResourceKey.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, ResourceLocation.withDefaultNamespace(name));
    }
}
