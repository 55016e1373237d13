/*
 * Registers eight world-generation features through one deferred register, so each feature object
 * is built only when the game fills its feature registry. Each supplier field is the handle to one
 * registered feature, and none of them is bound until the static register method has been given
 * the mod event bus. All eight take NoneFeatureConfiguration, so any configured feature that
 * points at them carries no settings and each feature class decides its own placement.
 */
package thaumcraft.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.worldgen.AuraNodeFeature;
import thaumcraft.common.worldgen.GreatwoodTreeFeature;
import thaumcraft.common.worldgen.MagicalForestFeature;
import thaumcraft.common.worldgen.SilverwoodTreeFeature;
import thaumcraft.common.worldgen.TaintBiomeFeature;
import thaumcraft.common.worldgen.ThaumcraftOreFeature;
import thaumcraft.common.worldgen.ThaumcraftSurfaceStructureFeature;
import thaumcraft.common.worldgen.ThaumcraftVegetationFeature;

public final class TCFeatures {
    /**
     * Every id below gets this namespace as its prefix, so "overworld_ores" is looked up as
     * "thaumcraft:overworld_ores" by any data file that names the feature.
     */
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "thaumcraft");

    /**
     * A lambda is registered rather than a ready instance so that construction waits for the
     * registry event; reading one of these suppliers before that event has run fails instead of
     * returning a feature.
     */
    public static final Supplier<Feature<NoneFeatureConfiguration>> OVERWORLD_ORES = FEATURES.register("overworld_ores",
            () -> new ThaumcraftOreFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> GREATWOOD_TREE = FEATURES.register("greatwood_tree",
            () -> new GreatwoodTreeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> SILVERWOOD_TREE = FEATURES.register("silverwood_tree",
            () -> new SilverwoodTreeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> OVERWORLD_VEGETATION = FEATURES.register("overworld_vegetation",
            () -> new ThaumcraftVegetationFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> AURA_NODES = FEATURES.register("aura_nodes",
            () -> new AuraNodeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> OVERWORLD_STRUCTURES = FEATURES.register("overworld_structures",
            () -> new ThaumcraftSurfaceStructureFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> TAINT_BIOME_VEGETATION = FEATURES.register("taint_biome_vegetation",
            () -> new TaintBiomeFeature(NoneFeatureConfiguration.CODEC));
    public static final Supplier<Feature<NoneFeatureConfiguration>> MAGICAL_FOREST_VEGETATION = FEATURES.register("magical_forest_vegetation",
            () -> new MagicalForestFeature(NoneFeatureConfiguration.CODEC));

    private TCFeatures() {
    }

    /**
     * Attaches the deferred register to the mod bus; without this call none of the suppliers above
     * is ever bound.
     */
    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }
}
