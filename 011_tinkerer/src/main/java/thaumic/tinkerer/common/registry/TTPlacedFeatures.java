/*
 * Holds only the registry key naming the bedrock ore cluster placed feature, so other code can
 * refer to it without holding a registered instance.
 */
package thaumic.tinkerer.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class TTPlacedFeatures {

    public static final ResourceKey<PlacedFeature> BEDROCK_ORE_CLUSTERS = ResourceKey.create(
            Registries.PLACED_FEATURE,
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock_ore_clusters"));

    private TTPlacedFeatures() {}
}
