/*
 * Registers the feature code behind bedrock ore clusters, which takes no configuration, on a
 * DeferredRegister that register must attach to the mod event bus before the feature registry
 * event fires.
 */
package thaumic.tinkerer.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.world.BedrockOreClusterFeature;

public final class TTFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "thaumic_tinkerer");

    /**
     * NoneFeatureConfiguration.CODEC lets data-defined configured features use this feature with
     * no settings; its path matches the key in TTConfiguredFeatures.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> BEDROCK_ORE_CLUSTERS =
            FEATURES.register("bedrock_ore_clusters",
                    () -> new BedrockOreClusterFeature(NoneFeatureConfiguration.CODEC));

    private TTFeatures() {
    }

    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
