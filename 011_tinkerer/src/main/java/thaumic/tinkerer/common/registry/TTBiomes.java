package thaumic.tinkerer.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/// <summary>Resource keys for Thaumic Tinkerer biomes.
/// Keywords: biome, resource key</summary>
public final class TTBiomes {
    /// <summary>Key of the bedrock biome.</summary>
    public static final ResourceKey<Biome> BEDROCK = ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock"));

    /**
     * Holds constants only; not meant to be instantiated.
     */
    private TTBiomes() {}
}
