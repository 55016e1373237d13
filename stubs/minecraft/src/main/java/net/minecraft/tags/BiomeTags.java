// Stand-in for Minecraft's BiomeTags: the game's biome tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Only a few of Minecraft's biome tag keys are declared here; the others are absent.
 */
public final class BiomeTags {
    public static final TagKey<Biome> INCREASED_FIRE_BURNOUT = create("increased_fire_burnout");
    public static final TagKey<Biome> IS_END = create("is_end");
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> IS_HILL = create("is_hill");
    public static final TagKey<Biome> IS_NETHER = create("is_nether");
    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");
    public static final TagKey<Biome> IS_RIVER = create("is_river");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
    }
}
