// Stand-in for Minecraft's TreeFeatures: keys of the vanilla tree configured features.
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeFeatures {
    private TreeFeatures() {}

    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = key("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = key("fancy_oak");

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }
}
