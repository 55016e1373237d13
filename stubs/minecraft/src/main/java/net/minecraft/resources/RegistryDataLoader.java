// Stand-in for Minecraft's RegistryDataLoader: fills the data-driven registries (biomes, damage types, dimension types, dimensions, enchantments, configured and placed features) from the data/ JSON on the classpath, plus the built-in overworld and oak trees.
package net.minecraft.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Reads classpath JSON with hand-written parsers that take only a few fields of each entry, and
 * adds built-in entries and placeholders, where Minecraft's loader decodes every entry through its
 * registry's full codec.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    /** Loads every registry in dependency order; entries already present are kept. */
    public static void load(RegistryAccess access) {
        load(access, Registries.BIOME, (id, json) -> Biome.fromJson(json));
        // Only message_id and exhaustion are read, a missing exhaustion giving 0; scaling, effects
        // and death message type are not kept.
        load(access, Registries.DAMAGE_TYPE, (id, json) -> new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F));
        // Only height bounds, sky, ceiling, ultrawarm and fixed_time are read, a missing ultrawarm
        // meaning false; fields such as logical height, coordinate scale and ambient light are
        // ignored.
        load(access, Registries.DIMENSION_TYPE, (id, json) -> new DimensionType(json.get("min_y").getAsInt(),
                json.get("height").getAsInt(), json.get("has_skylight").getAsBoolean(), json.get("has_ceiling").getAsBoolean(),
                json.has("ultrawarm") && json.get("ultrawarm").getAsBoolean(),
                json.has("fixed_time") ? java.util.OptionalLong.of(json.get("fixed_time").getAsLong()) : java.util.OptionalLong.empty()));
        // With the built-in overworld stem registered first, a data file with the overworld stem
        // id is skipped by the load below.
        registerOverworld(access);
        load(access, Registries.LEVEL_STEM, (id, json) -> levelStem(access, json));
        registerVanillaTrees(access);
        for (ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> structure : java.util.List.of(
                net.minecraft.world.level.levelgen.structure.BuiltinStructures.DESERT_PYRAMID,
                net.minecraft.world.level.levelgen.structure.BuiltinStructures.JUNGLE_TEMPLE,
                net.minecraft.world.level.levelgen.structure.BuiltinStructures.SWAMP_HUT,
                net.minecraft.world.level.levelgen.structure.BuiltinStructures.VILLAGE_PLAINS)) {
            Registry<net.minecraft.world.level.levelgen.structure.Structure> structures = access.registryOrThrow(Registries.STRUCTURE);
            if (structures.getHolder(structure).isEmpty()) {
                // These structures exist by key only, with no generation settings.
                structures.register(structure, new net.minecraft.world.level.levelgen.structure.Structure());
            }
        }
        load(access, Registries.ENCHANTMENT, (id, json) -> net.minecraft.world.item.enchantment.Enchantment.fromJson(json));
        // The vanilla enchantments the mods name, whose data files are not here: present by key so lookups resolve, fitting no item.
        Registry<net.minecraft.world.item.enchantment.Enchantment> enchantments = access.registryOrThrow(Registries.ENCHANTMENT);
        for (java.lang.reflect.Field field : net.minecraft.world.item.enchantment.Enchantments.class.getFields()) {
            try {
                @SuppressWarnings("unchecked")
                ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key =
                        (ResourceKey<net.minecraft.world.item.enchantment.Enchantment>) field.get(null);
                if (enchantments.getHolder(key).isEmpty()) {
                    enchantments.register(key, new net.minecraft.world.item.enchantment.Enchantment(
                            net.minecraft.network.chat.Component.translatable("enchantment.minecraft." + key.location().getPath()), 1,
                            stack -> false, java.util.Set.of()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // The vanilla village house pools, whose vanilla pieces (structure template files) are not here.
        Registry<net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool> pools = access.registryOrThrow(Registries.TEMPLATE_POOL);
        for (String village : java.util.List.of("plains", "desert", "savanna", "snowy", "taiga")) {
            ResourceKey<net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool> pool = ResourceKey.create(
                    Registries.TEMPLATE_POOL, ResourceLocation.withDefaultNamespace("village/" + village + "/houses"));
            if (pools.getHolder(pool).isEmpty()) {
                pools.register(pool, new net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool(java.util.List.of()));
            }
        }
        load(access, Registries.CONFIGURED_FEATURE, (id, json) -> configuredFeature(access, json));
        // Placement modifiers are not read; a placed feature keeps only its configured feature,
        // which must already be registered.
        load(access, Registries.PLACED_FEATURE, (id, json) -> new PlacedFeature(
                access.registryOrThrow(Registries.CONFIGURED_FEATURE).getHolderOrThrow(
                        ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(json.get("feature").getAsString())))));
    }

    private static <T> void load(RegistryAccess access, ResourceKey<? extends Registry<T>> key,
            BiFunction<ResourceLocation, JsonObject, T> parser) {
        Registry<T> registry = access.registryOrThrow(key);
        for (Map.Entry<ResourceLocation, JsonObject> entry : files(key.location().getPath()).entrySet()) {
            ResourceKey<T> entryKey = ResourceKey.create(key, entry.getKey());
            if (registry.getHolder(entryKey).isEmpty()) {
                registry.register(entryKey, parser.apply(entry.getKey(), entry.getValue()));
            }
        }
    }

    /** The JSON files data/<namespace>/<folder>/<path>.json by id. */
    public static Map<ResourceLocation, JsonObject> files(String folder) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        for (Map.Entry<String, URL> file : ClasspathResources.list("data").entrySet()) {
            String path = file.getKey().substring("data/".length());
            int slash = path.indexOf('/');
            if (slash < 0 || !path.endsWith(".json") || !path.startsWith(folder + "/", slash + 1)) {
                continue;
            }
            String name = path.substring(slash + folder.length() + 2, path.length() - ".json".length());
            try (Reader reader = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                found.put(ResourceLocation.fromNamespaceAndPath(path.substring(0, slash), name),
                        JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    /** The built-in overworld: its dimension type, climate preset and a noise generator over that preset. */
    private static void registerOverworld(RegistryAccess access) {
        Registry<DimensionType> types = access.registryOrThrow(Registries.DIMENSION_TYPE);
        if (types.getHolder(BuiltinDimensionTypes.OVERWORLD).isEmpty()) {
            types.register(BuiltinDimensionTypes.OVERWORLD, new DimensionType(-64, 384, true, false, false, java.util.OptionalLong.empty()));
        }
        Registry<MultiNoiseBiomeSourceParameterList> presets = access.registryOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST);
        if (presets.getHolder(MultiNoiseBiomeSourceParameterLists.OVERWORLD).isEmpty()) {
            presets.register(MultiNoiseBiomeSourceParameterLists.OVERWORLD,
                    MultiNoiseBiomeSourceParameterLists.overworld(access.registryOrThrow(Registries.BIOME)));
        }
        Registry<LevelStem> stems = access.registryOrThrow(Registries.LEVEL_STEM);
        if (stems.getHolder(LevelStem.OVERWORLD).isEmpty()) {
            // The noise generator gets no noise settings, which Minecraft's constructor requires.
            stems.register(LevelStem.OVERWORLD, new LevelStem(types.getHolderOrThrow(BuiltinDimensionTypes.OVERWORLD),
                    new NoiseBasedChunkGenerator(MultiNoiseBiomeSource.createFromPreset(
                            presets.getHolderOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD)))));
        }
    }

    /** The plain oak and the taller, wider fancy oak the vanilla tree features name. */
    private static void registerVanillaTrees(RegistryAccess access) {
        Registry<ConfiguredFeature<?, ?>> features = access.registryOrThrow(Registries.CONFIGURED_FEATURE);
        net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider log =
                net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.simple(net.minecraft.world.level.block.Blocks.OAK_LOG.defaultBlockState());
        net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider leaves =
                net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.simple(net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState());
        if (features.getHolder(net.minecraft.data.worldgen.features.TreeFeatures.OAK).isEmpty()) {
            features.register(net.minecraft.data.worldgen.features.TreeFeatures.OAK, new ConfiguredFeature<>(Feature.TREE,
                    new net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration(log, leaves, 4, 2, 2)));
        }
        if (features.getHolder(net.minecraft.data.worldgen.features.TreeFeatures.FANCY_OAK).isEmpty()) {
            features.register(net.minecraft.data.worldgen.features.TreeFeatures.FANCY_OAK, new ConfiguredFeature<>(Feature.TREE,
                    new net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration(log, leaves, 8, 4, 3)));
        }
    }

    /** A tree from its trunk and foliage states (simple state providers), trunk height and foliage radius. */
    private static net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration treeConfiguration(JsonObject config) {
        // Trunk and foliage placer types, height_rand_b, decorators and the dirt provider are
        // ignored; a missing height_rand_a gives 0.
        JsonObject trunk = config.getAsJsonObject("trunk_placer");
        return new net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration(
                stateProvider(config.getAsJsonObject("trunk_provider")), stateProvider(config.getAsJsonObject("foliage_provider")),
                trunk.get("base_height").getAsInt(),
                trunk.has("height_rand_a") ? trunk.get("height_rand_a").getAsInt() : 0,
                config.getAsJsonObject("foliage_placer").get("radius").getAsInt());
    }

    private static net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider stateProvider(JsonObject provider) {
        // Every provider is read as a simple one giving the named block's default state;
        // properties in the JSON state are dropped.
        return net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.simple(
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(ResourceLocation.parse(
                        provider.getAsJsonObject("state").get("Name").getAsString())).defaultBlockState());
    }

    /** A flat generator over one biome; other generator types keep the plains biome. */
    private static LevelStem levelStem(RegistryAccess access, JsonObject json) {
        Registry<DimensionType> types = access.registryOrThrow(Registries.DIMENSION_TYPE);
        Holder<DimensionType> type = types.getHolderOrThrow(
                ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.parse(json.get("type").getAsString())));
        JsonObject generator = json.getAsJsonObject("generator");
        Holder<Biome> biome = net.minecraft.world.level.Level.plainsBiome(access);
        if (generator.has("settings") && generator.getAsJsonObject("settings").has("biome")) {
            biome = access.registryOrThrow(Registries.BIOME).getHolderOrThrow(ResourceKey.create(Registries.BIOME,
                    ResourceLocation.parse(generator.getAsJsonObject("settings").get("biome").getAsString())));
        }
        // Flat generator layers and structure settings are not read.
        return new LevelStem(type, new FlatLevelSource(new FixedBiomeSource(biome)));
    }

    /** Features configured with no settings ({"config": {}}). */
    @SuppressWarnings("unchecked")
    private static ConfiguredFeature<?, ?> configuredFeature(RegistryAccess access, JsonObject json) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        if (type.equals(ResourceLocation.withDefaultNamespace("tree"))) {
            return new ConfiguredFeature<>(Feature.TREE, treeConfiguration(json.getAsJsonObject("config")));
        }
        // Any other feature gets the empty configuration, whatever its JSON config holds; an
        // unregistered type throws.
        Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) access.registryOrThrow(Registries.FEATURE).get(type);
        if (feature == null) {
            throw new IllegalStateException("Unknown feature type " + type);
        }
        return new ConfiguredFeature<>(feature, NoneFeatureConfiguration.INSTANCE);
    }
}
