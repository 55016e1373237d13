/*
 * Holds the registry key for the bedrock ore cluster configured feature in the thaumic_tinkerer
 * namespace; the key only names the entry, which is resolved from the configured-feature registry
 * when used.
 */
package thaumic.tinkerer.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TTConfiguredFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> BEDROCK_ORE_CLUSTERS =
            ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock_ore_clusters"));

    private TTConfiguredFeatures() {
    }
}
