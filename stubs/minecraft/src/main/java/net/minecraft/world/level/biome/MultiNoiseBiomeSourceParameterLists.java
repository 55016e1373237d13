// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterLists: keys of the built-in climate presets.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * overworld builds a table of eight biomes, all at depth 0, where the game's overworld preset lays
 * out many more through its biome builder.
 */
public final class MultiNoiseBiomeSourceParameterLists {
    private MultiNoiseBiomeSourceParameterLists() {}

    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> NETHER = key("nether");
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD = key("overworld");

    /**
     * The surface climate table of the stand-in overworld: oceans at low continentalness, and on land
     * one biome per temperature band (two by humidity in the temperate and warm bands), over several erosion and weirdness slices. Each biome is
     * registered with its climate values when no data defined it.
     */
    public static MultiNoiseBiomeSourceParameterList overworld(net.minecraft.core.Registry<Biome> biomes) {
        java.util.List<com.mojang.datafixers.util.Pair<Climate.ParameterPoint, net.minecraft.core.Holder<Biome>>> points = new java.util.ArrayList<>();
        Climate.Parameter full = Climate.Parameter.span(-1.0F, 1.0F);
        Climate.Parameter land = Climate.Parameter.span(-0.19F, 1.0F);
        points.addAll(point(full, full, Climate.Parameter.span(-1.0F, -0.2F), biome(biomes, "ocean", true, 0.5F, 0.5F)));
        points.addAll(point(Climate.Parameter.span(-1.0F, -0.46F), full, land, biome(biomes, "snowy_plains", true, 0.0F, 0.5F)));
        points.addAll(point(Climate.Parameter.span(-0.45F, -0.16F), full, land, biome(biomes, "taiga", true, 0.25F, 0.8F)));
        points.addAll(point(Climate.Parameter.span(-0.15F, 0.19F), Climate.Parameter.span(-1.0F, 0.09F), land, biome(biomes, "plains", true, 0.8F, 0.4F)));
        points.addAll(point(Climate.Parameter.span(-0.15F, 0.19F), Climate.Parameter.span(0.1F, 1.0F), land, biome(biomes, "forest", true, 0.7F, 0.8F)));
        points.addAll(point(Climate.Parameter.span(0.2F, 0.54F), Climate.Parameter.span(-1.0F, 0.09F), land, biome(biomes, "savanna", false, 2.0F, 0.0F)));
        points.addAll(point(Climate.Parameter.span(0.2F, 0.54F), Climate.Parameter.span(0.1F, 1.0F), land, biome(biomes, "jungle", true, 0.95F, 0.9F)));
        points.addAll(point(Climate.Parameter.span(0.55F, 1.0F), full, land, biome(biomes, "desert", false, 2.0F, 0.0F)));
        return new MultiNoiseBiomeSourceParameterList(new Climate.ParameterList<>(points));
    }

    /** Land cells repeat over 7 erosion and 4 weirdness slices, as the terrain shapes vary; oceans are one cell. */
    private static java.util.List<com.mojang.datafixers.util.Pair<Climate.ParameterPoint, net.minecraft.core.Holder<Biome>>> point(
            Climate.Parameter temperature, Climate.Parameter humidity, Climate.Parameter continentalness,
            net.minecraft.core.Holder<Biome> biome) {
        boolean land = continentalness.min() > Climate.quantizeCoord(-0.2F);
        int erosions = land ? 7 : 1;
        int weirdnesses = land ? 4 : 1;
        java.util.List<com.mojang.datafixers.util.Pair<Climate.ParameterPoint, net.minecraft.core.Holder<Biome>>> cells = new java.util.ArrayList<>();
        for (int e = 0; e < erosions; e++) {
            for (int w = 0; w < weirdnesses; w++) {
                cells.add(com.mojang.datafixers.util.Pair.of(new Climate.ParameterPoint(temperature, humidity, continentalness,
                        slice(e, erosions), Climate.Parameter.point(0.0F), slice(w, weirdnesses), 0L), biome));
            }
        }
        return cells;
    }

    private static Climate.Parameter slice(int index, int count) {
        long width = 20000L / count;
        return new Climate.Parameter(-10000L + index * width, index == count - 1 ? 10000L : -10000L + (index + 1) * width - 1);
    }

    private static net.minecraft.core.Holder<Biome> biome(net.minecraft.core.Registry<Biome> biomes, String name,
            boolean precipitation, float temperature, float downfall) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        // The game's preset only looks biomes up and never adds one to the registry.
        return biomes.getHolder(key).map(holder -> (net.minecraft.core.Holder<Biome>) holder)
                .orElseGet(() -> biomes.register(key, new Biome(precipitation, temperature, downfall)));
    }

    private static ResourceKey<MultiNoiseBiomeSourceParameterList> key(String name) {
        return ResourceKey.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, ResourceLocation.withDefaultNamespace(name));
    }
}
