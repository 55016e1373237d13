/*
 * Declares configured-feature keys in the thaumicbases namespace for four trees, plus a TreeGrower
 * for each one that uses its key as the single normal tree feature. No mega tree or flowering
 * variant is set. A sapling using one of these growers can only grow once a configured feature is
 * registered under the matching key.
 */
package tb.common.block;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Registry keys and tree grower definitions for the thaumic sapling variants.
 */
public final class ThaumicTreeGrowers {
    public static final ResourceKey<ConfiguredFeature<?, ?>> GOLDEN_OAK_FEATURE = key("golden_oak_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PEACEFUL_FEATURE = key("peaceful_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> NETHER_FEATURE = key("nether_tree");
    public static final ResourceKey<ConfiguredFeature<?, ?>> ENDER_FEATURE = key("ender_tree");

    /**
     * Static fields initialise in text order, so the feature keys above must stay before the
     * growers; otherwise the growers would receive null.
     */
    public static final TreeGrower GOLDEN_OAK = grower("golden_oak", GOLDEN_OAK_FEATURE);
    public static final TreeGrower PEACEFUL = grower("peaceful", PEACEFUL_FEATURE);
    public static final TreeGrower NETHER = grower("nether", NETHER_FEATURE);
    public static final TreeGrower ENDER = grower("ender", ENDER_FEATURE);

    /**
     * Holds constants only and is never instantiated.
     */
    private ThaumicTreeGrowers() {
    }

    private static TreeGrower grower(String name, ResourceKey<ConfiguredFeature<?, ?>> feature) {
        // The arguments are the grower name (for example "thaumicbases:golden_oak"), no mega tree,
        // the given tree feature, and no flowering variant.
        return new TreeGrower(
            "thaumicbases:" + name,
            Optional.empty(),
            Optional.of(feature),
            Optional.empty()
        );
    }

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String path) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.fromNamespaceAndPath("thaumicbases", path));
    }
}
