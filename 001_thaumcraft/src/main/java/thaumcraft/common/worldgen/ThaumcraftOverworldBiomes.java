/*
 * Adds Magical Forest and Tainted Land to the overworld's multi-noise climate table by taking over
 * a deterministic subset of warm and cool surface cells, then writes the new list back into the
 * overworld preset and the live overworld biome source. install is the entry point: it drops
 * Thaumcraft cells already in the preset, calls partitionOverworldParameters, stores the result,
 * and refreshes the generator's cached biome set and per-step features. Partitioning sorts cells
 * into bands, sizes each band's share from configured weights against fixed vanilla pool weights,
 * and picks cells by a salted hash rank so that Magical and Tainted cells do not touch in climate
 * space. Tainted cells are split into a 3x3 grid of which only the centre piece changes biome.
 */
package thaumcraft.common.worldgen;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.neoforge.common.Tags;

import thaumcraft.Thaumcraft;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.mixin.BiomeSourceAccessor;
import thaumcraft.mixin.MultiNoiseBiomeSourceAccessor;
import thaumcraft.mixin.MultiNoiseBiomeSourceParameterListAccessor;

public final class ThaumcraftOverworldBiomes {
    /**
     * Vanilla pool weights per band; selectionCounts sets these against the configured weights, so
     * a WARM band with Magical weight 10 and Tainted weight 5 divides its cells over a total
     * weight of 75.
     */
    public static final int LEGACY_WARM_POOL_WEIGHT = 60;
    public static final int LEGACY_COOL_POOL_WEIGHT = 40;
    /**
     * Separate salts give Magical and Tainted selection independent orderings over the same cells.
     */
    private static final long MAGICAL_SELECTION_SALT = 5566808994393181254L;
    private static final long TAINTED_SELECTION_SALT = 6071214373442241612L;
    /**
     * Number of pieces per humidity and erosion axis in addRarePocket: 1 replaces the whole
     * Magical cell, while 3 cuts a Tainted cell into 9 pieces and changes only the middle one.
     */
    public static final int MAGICAL_AXIS_SUBDIVISIONS = 1;
    public static final int TAINTED_AXIS_SUBDIVISIONS = 3;
    public static final int POCKET_CORE_SUBDIVISIONS = 1;
    /**
     * Shared threshold: bands above this size switch to bounded selection, and inline sources must
     * exceed it before they can be repaired.
     */
    public static final int EXACT_SEPARATION_CELL_LIMIT = 4096;
    /**
     * Weak keys let a registry access drop out of the set once it is garbage collected, while a
     * repeated install on the same live access is skipped.
     */
    private static final Set<RegistryAccess> INSTALLED =
            Collections.newSetFromMap(new WeakHashMap<>());

    private ThaumcraftOverworldBiomes() {
    }

    /**
     * Synchronized so two threads cannot both pass the duplicate check and inject into the same
     * registries at once.
     */
    public static synchronized void install(final RegistryAccess access) {
        // Set.add returns false for an access already seen, which stops the cells being
        // partitioned a second time on top of the changed preset.
        if (!INSTALLED.add(access)) {
            Thaumcraft.LOGGER.debug("Skipping duplicate TC4 overworld biome installation");
            return;
        }
        long started = System.nanoTime();
        Thaumcraft.LOGGER.info("Installing TC4 overworld biome cells");

        Registry<Biome> biomeRegistry = access.registryOrThrow(Registries.BIOME);
        Holder<Biome> magical = biomeRegistry.getHolderOrThrow(TCBiomes.MAGICAL_FOREST);
        Holder<Biome> tainted = biomeRegistry.getHolderOrThrow(TCBiomes.TAINTED_LAND);
        Registry<MultiNoiseBiomeSourceParameterList> presetRegistry =
                access.registryOrThrow(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST);
        MultiNoiseBiomeSourceParameterList overworld =
                presetRegistry.getOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD);

        // Partition the preset with any previously injected Thaumcraft cells removed first.
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> presetOriginals =
                withoutThaumcraftBiomes(overworld.parameters().values());
        // Weights are read from config at each install, so a changed config takes effect the next
        // time a new registry access is installed.
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> extended = partitionOverworldParameters(
                presetOriginals, magical, tainted, TCWorldgenConfig.magicalForestWeight(),
                TCWorldgenConfig.taintedLandWeight(), TCWorldgenConfig.generateTaint());
        // Replace the preset's climate list, then bring the active overworld source in line with it.
        ((MultiNoiseBiomeSourceParameterListAccessor) (Object) overworld)
                .thaumcraft$setParameters(new Climate.ParameterList(List.copyOf(extended)));

        // The preset list is replaced in place, yet the overworld level stem's own biome source
        // may hold a separate list, so it is checked and refreshed here.
        LevelStem stem = access.registryOrThrow(Registries.LEVEL_STEM)
                .getOrThrow(LevelStem.OVERWORLD);
        BiomeSource source = stem.generator().getBiomeSource();
        if (source instanceof MultiNoiseBiomeSource multiNoise) {
            MultiNoiseBiomeSourceAccessor sourceAccessor =
                    (MultiNoiseBiomeSourceAccessor) (Object) multiNoise;
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> sourceValues =
                    sourceAccessor.thaumcraft$getParameters().values();
            // Repair happens only when all four checks hold: the source stores its parameters
            // inline (left side of the Either) rather than as a preset reference, it already
            // contains Thaumcraft cells, it uses no biome absent from the new preset, and it is
            // far larger than the preset.
            boolean contaminatedInlineSource =
                    sourceAccessor.thaumcraft$getParameterDefinition().left().isPresent()
                            && containsThaumcraftBiome(sourceValues)
                            && sourceBiomesCoveredByPreset(sourceValues, extended)
                            && shouldRepairInlineSource(sourceValues.size(), extended.size());
            if (contaminatedInlineSource) {
                int inflatedSize = sourceValues.size();
                // Pointing the source back at the preset holder makes it read the list just
                // installed instead of its own inflated copy.
                sourceAccessor.thaumcraft$setParameters(Either.right(
                        presetRegistry.getHolderOrThrow(MultiNoiseBiomeSourceParameterLists.OVERWORLD)));
                sourceValues = sourceAccessor.thaumcraft$getParameters().values();
                Thaumcraft.LOGGER.warn(
                        "Repaired inflated inline overworld biome source: {} -> {} cells; "
                                + "level.dat will return to a preset reference on save",
                        inflatedSize, sourceValues.size());
            }
            // Built from the source's current values, which after a repair are the preset's
            // values, so the cached set includes the new biomes.
            Set<Holder<Biome>> possibleBiomes = sourceValues.stream()
                    .map(Pair::getSecond)
                    .collect(Collectors.toUnmodifiableSet());
            // Refresh the cached biome set and per-step features after changing the climate list.
            ((BiomeSourceAccessor) (Object) source).thaumcraft$setPossibleBiomes(() -> possibleBiomes);
            // Called after the possible-biome supplier is swapped, because feature ordering per
            // generation step depends on which biomes the source can produce.
            stem.generator().refreshFeaturesPerStep();
        }

        Thaumcraft.LOGGER.info(
                "Injected complete TC4 WARM/COOL biome cells Magical Forest={} Tainted Land={}",
                TCWorldgenConfig.magicalForestWeight(),
                TCWorldgenConfig.generateTaint() ? TCWorldgenConfig.taintedLandWeight() : 0);
        Thaumcraft.LOGGER.info(
                "TC4 overworld biome install timing: preset={} -> {} cells, source={} cells, total={} ms",
                presetOriginals.size(), extended.size(),
                source instanceof MultiNoiseBiomeSource multiNoise
                        ? ((MultiNoiseBiomeSourceAccessor) (Object) multiNoise)
                        .thaumcraft$getParameters().values().size()
                        : 0,
                (System.nanoTime() - started) / 1_000_000L);
    }

    /**
     * Returns a mutable list of the entries whose biome is neither Thaumcraft biome, keeping their
     * order, which is the order partition indices refer to.
     */
    private static List<Pair<Climate.ParameterPoint, Holder<Biome>>> withoutThaumcraftBiomes(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries) {
        return entries.stream()
                .filter(entry -> !entry.getSecond().is(TCBiomes.MAGICAL_FOREST)
                        && !entry.getSecond().is(TCBiomes.TAINTED_LAND))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static boolean containsThaumcraftBiome(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries) {
        return entries.stream().anyMatch(entry -> entry.getSecond().is(TCBiomes.MAGICAL_FOREST)
                || entry.getSecond().is(TCBiomes.TAINTED_LAND));
    }

    /**
     * True when the source introduces no biome outside the preset, a sign that it is a copy of the
     * generated list rather than a custom one; an empty source also returns true.
     */
    private static boolean sourceBiomesCoveredByPreset(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> source,
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> preset) {
        Set<Holder<Biome>> presetBiomes = preset.stream()
                .map(Pair::getSecond)
                .collect(Collectors.toSet());
        return source.stream().map(Pair::getSecond).allMatch(presetBiomes::contains);
    }

    /**
     * Decides whether an inline source is an inflated copy of the generated overworld rather than
     * a handcrafted one. The magnitude guard keeps small custom sources from being replaced.
     */
    public static boolean shouldRepairInlineSource(final int inlineCells, final int currentPresetCells) {
        // Both limits must be passed: 10000 inline cells against a 3000-cell preset repairs (10000
        // > 4096 and > 6000), while 5000 against 3000 does not. Math.max(1, ...) keeps an empty
        // preset from lowering the bar to zero, and the long multiply cannot overflow.
        return inlineCells > EXACT_SEPARATION_CELL_LIMIT
                && inlineCells > Math.max(1, currentPresetCells) * 2L;
    }

    /**
     * Partitions the WARM/COOL surface cells between vanilla, Magical Forest and Tainted Land.
     * Water, beaches, special biomes and non-surface cells remain untouched. Magical Forest takes
     * over a whole selected cell, while Tainted Land only receives the centred core of its cell;
     * the rest of that cell remains the original vanilla biome.
     */
    public static List<Pair<Climate.ParameterPoint, Holder<Biome>>> partitionOverworldParameters(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> originals,
            final Holder<Biome> magical,
            final Holder<Biome> tainted,
            final int magicalWeight,
            final int taintedWeight,
            final boolean taintEnabled) {
        // Negative weights count as 0, and a disabled taint forces 0 whatever its weight.
        int effectiveTaint = taintEnabled ? Math.max(0, taintedWeight) : 0;
        int effectiveMagical = Math.max(0, magicalWeight);
        if (effectiveMagical == 0 && effectiveTaint == 0) {
            return List.copyOf(originals);
        }

        // Keyed by index into originals; climateBand gives each entry at most one band, so bands
        // never compete for an index.
        Map<Integer, Holder<Biome>> replacements = new HashMap<>();
        for (LegacyClimateBand band : LegacyClimateBand.values()) {
            List<ClimateCell> candidates = new ArrayList<>();
            for (int index = 0; index < originals.size(); index++) {
                Pair<Climate.ParameterPoint, Holder<Biome>> entry = originals.get(index);
                if (climateBand(entry.getFirst(), entry.getSecond()) == band) {
                    candidates.add(new ClimateCell(index, climateCellHash(entry), entry.getFirst()));
                }
            }
            // Candidate count for the band is turned into Magical, Tainted and vanilla cell counts
            // before any cell is chosen.
            SelectionCounts counts = selectionCounts(
                    candidates.size(), band, effectiveMagical, effectiveTaint, taintEnabled);
            SelectionPlan plan = chooseSeparatedCells(candidates, counts);
            for (ClimateCell cell : plan.magical()) {
                replacements.put(cell.index(), magical);
            }
            for (ClimateCell cell : plan.tainted()) {
                // The plans keep the two lists disjoint, so this put never overwrites a Magical
                // entry.
                replacements.put(cell.index(), tainted);
            }
        }

        List<Pair<Climate.ParameterPoint, Holder<Biome>>> result =
                new ArrayList<>(originals.size());
        // Output keeps the order of originals; an unreplaced entry is copied as is, and each
        // Tainted cell grows into 9 entries, so 10 Tainted cells add 80 entries to the list.
        for (int index = 0; index < originals.size(); index++) {
            Pair<Climate.ParameterPoint, Holder<Biome>> original = originals.get(index);
            Holder<Biome> replacement = replacements.get(index);
            if (replacement == null) {
                result.add(original);
            } else {
                addRarePocket(result, original, replacement,
                        replacement.is(TCBiomes.TAINTED_LAND)
                                ? TAINTED_AXIS_SUBDIVISIONS
                                : MAGICAL_AXIS_SUBDIVISIONS);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Keeps Magical and Tainted cells from touching in climate space. Tainted cells are picked
     * first; if that leaves either count unfilled, Magical-first is tried and the plan that places
     * more cells wins. Above the cell limit, Magical cells only avoid the exact Tainted cells.
     */
    private static SelectionPlan chooseSeparatedCells(
            final List<ClimateCell> candidates,
            final SelectionCounts counts) {
        // Exact separation compares every candidate against every chosen cell, so very large bands
        // use index exclusion instead.
        if (usesBoundedSelection(candidates.size())) {
            List<ClimateCell> tainted = selectCells(
                    candidates, counts.tainted(), TAINTED_SELECTION_SALT, ignored -> true);
            Set<Integer> taintedIndices = tainted.stream()
                    .map(ClimateCell::index)
                    .collect(Collectors.toUnmodifiableSet());
            List<ClimateCell> magical = selectCells(
                    candidates, counts.magical(), MAGICAL_SELECTION_SALT,
                    cell -> !taintedIndices.contains(cell.index()));
            Thaumcraft.LOGGER.warn(
                    "Large overworld climate band ({} cells); used bounded TC4 biome selection",
                    candidates.size());
            return new SelectionPlan(magical, tainted);
        }

        List<ClimateCell> tainted = selectCells(
                candidates, counts.tainted(), TAINTED_SELECTION_SALT, List.of());
        List<ClimateCell> magical = selectCells(
                candidates, counts.magical(), MAGICAL_SELECTION_SALT, tainted);
        // When tainted-first fills both counts there is nothing to gain from trying the other
        // order.
        if (tainted.size() == counts.tainted() && magical.size() == counts.magical()) {
            return new SelectionPlan(magical, tainted);
        }
        List<ClimateCell> magicalFirst = selectCells(
                candidates, counts.magical(), MAGICAL_SELECTION_SALT, List.of());
        List<ClimateCell> taintedSecond = selectCells(
                candidates, counts.tainted(), TAINTED_SELECTION_SALT, magicalFirst);
        int firstTotal = magical.size() + tainted.size();
        int secondTotal = magicalFirst.size() + taintedSecond.size();
        // Strictly greater, so a tie keeps the tainted-first plan.
        return secondTotal > firstTotal
                ? new SelectionPlan(magicalFirst, taintedSecond)
                : new SelectionPlan(magical, tainted);
    }

    /**
     * Wraps the forbidden list into a predicate rejecting any candidate touching any listed cell;
     * a cell touches itself, so already chosen cells are excluded too. An empty list allows every
     * candidate.
     */
    private static List<ClimateCell> selectCells(
            final List<ClimateCell> candidates,
            final int limit,
            final long salt,
            final List<ClimateCell> forbiddenNeighbours) {
        return selectCells(candidates, limit, salt,
                candidate -> forbiddenNeighbours.stream().noneMatch(forbidden ->
                        climateCellsTouch(candidate.point(), forbidden.point())));
    }

    /**
     * Returns the allowed candidates with the lowest unsigned rank, up to limit; fewer are
     * returned when too few candidates pass the predicate, which chooseSeparatedCells detects by
     * comparing sizes.
     */
    private static List<ClimateCell> selectCells(
            final List<ClimateCell> candidates,
            final int limit,
            final long salt,
            final Predicate<ClimateCell> allowed) {
        if (limit <= 0) {
            return List.of();
        }

        // The ordering depends only on the climate-cell hash and the salt, so the same cells are
        // selected every time.
        return candidates.stream()
                .filter(allowed)
                .sorted((left, right) -> {
                    int byRank = Long.compareUnsigned(
                            selectionRank(left, salt), selectionRank(right, salt));
                    // Equal ranks fall back to the original index so the order is total and
                    // stable.
                    return byRank != 0 ? byRank : Integer.compare(left.index(), right.index());
                })
                .limit(limit)
                .toList();
    }

    /**
     * Exact adjacency rejection is used for normal band sizes. Above this cell count a bounded
     * selection that only avoids identical cells is used instead, and the fallback is logged.
     */
    public static boolean usesBoundedSelection(final int candidateCount) {
        return candidateCount > EXACT_SEPARATION_CELL_LIMIT;
    }

    private static long selectionRank(final ClimateCell cell, final long salt) {
        // The cell hash already depends on the climate point and biome; xoring the salt and mixing
        // again yields a different, but fixed, order per biome type.
        return mix64(cell.hash() ^ salt);
    }

    /**
     * Cells touch only if all six axes overlap or abut; offset is not compared. Two cells
     * separated on just one axis, such as temperature, do not touch.
     */
    static boolean climateCellsTouch(final Climate.ParameterPoint left, final Climate.ParameterPoint right) {
        return parametersTouch(left.temperature(), right.temperature())
                && parametersTouch(left.humidity(), right.humidity())
                && parametersTouch(left.continentalness(), right.continentalness())
                && parametersTouch(left.erosion(), right.erosion())
                && parametersTouch(left.depth(), right.depth())
                && parametersTouch(left.weirdness(), right.weirdness());
    }

    private static boolean parametersTouch(final Climate.Parameter left, final Climate.Parameter right) {
        // Ranges overlap or are adjacent: [0,9] and [10,20] touch since 9 + 1 >= 10, while [0,9]
        // and [11,20] do not. The 1L widens to long before the add.
        return left.max() + 1L >= right.min() && right.max() + 1L >= left.min();
    }

    private static void addRarePocket(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> result,
            final Pair<Climate.ParameterPoint, Holder<Biome>> original,
            final Holder<Biome> replacement,
            final int axisSubdivisions) {
        Climate.ParameterPoint point = original.getFirst();
        // Split humidity and erosion; only the centred core piece receives the replacement while
        // the edge pieces keep the original biome.
        List<Climate.Parameter> humidity = splitEvenly(point.humidity(), axisSubdivisions);
        List<Climate.Parameter> erosion = splitEvenly(point.erosion(), axisSubdivisions);
        for (int humidityIndex = 0; humidityIndex < humidity.size(); humidityIndex++) {
            for (int erosionIndex = 0; erosionIndex < erosion.size(); erosionIndex++) {
                Climate.ParameterPoint pocket = new Climate.ParameterPoint(
                        point.temperature(), humidity.get(humidityIndex),
                        point.continentalness(), erosion.get(erosionIndex),
                        point.depth(), point.weirdness(), point.offset());
                // With 3 pieces per axis only piece (1,1) of 9 gets the replacement; with 1 piece
                // the single piece is the core, so the whole cell changes.
                Holder<Biome> biome = isCenteredCore(humidityIndex, humidity.size())
                        && isCenteredCore(erosionIndex, erosion.size())
                        ? replacement : original.getSecond();
                result.add(Pair.of(pocket, biome));
            }
        }
    }

    private static List<Climate.Parameter> splitEvenly(
            final Climate.Parameter parameter, final int requestedParts) {
        long min = parameter.min();
        long max = parameter.max();
        // Range bounds are inclusive, hence the +1; [0,8] has length 9.
        long length = max - min + 1L;
        // Parts are capped at the range length so no piece is empty: a range of length 2 asked for
        // 3 parts yields 2.
        int parts = (int) Math.min(Math.max(1, requestedParts), length);
        if (parts == 1) {
            return List.of(parameter);
        }

        List<Climate.Parameter> result = new ArrayList<>(parts);
        for (int index = 0; index < parts; index++) {
            // Integer division spreads the remainder: [0,8] in 3 parts gives [0,2], [3,5], [6,8];
            // [0,9] in 3 gives [0,2], [3,5], [6,9].
            long partMin = min + (length * index) / parts;
            long partMax = min + (length * (index + 1L)) / parts - 1L;
            result.add(new Climate.Parameter(partMin, partMax));
        }
        return List.copyOf(result);
    }

    /**
     * Picks one middle index: size 3 gives index 1, size 1 gives 0, and for an even size 2 the
     * lower middle, index 0.
     */
    private static boolean isCenteredCore(final int index, final int size) {
        int coreSize = Math.min(1, size);
        int coreStart = (size - coreSize) / 2;
        return index >= coreStart && index < coreStart + coreSize;
    }

    public static SelectionCounts selectionCounts(
            final int candidateCount,
            final LegacyClimateBand band,
            final int magicalWeight,
            final int taintedWeight,
            final boolean taintEnabled) {
        int count = Math.max(0, candidateCount);
        int magical = Math.max(0, magicalWeight);
        int tainted = taintEnabled ? Math.max(0, taintedWeight) : 0;
        int vanilla = band == LegacyClimateBand.WARM
                ? LEGACY_WARM_POOL_WEIGHT : LEGACY_COOL_POOL_WEIGHT;
        // Long sum so large configured weights cannot overflow when added to the vanilla weight.
        long total = (long) vanilla + magical + tainted;
        if (count == 0 || total <= 0L) {
            return new SelectionCounts(0, 0, count);
        }

        // Example for WARM with 100 candidates, Magical weight 10 and Tainted weight 5: total 75,
        // Magical = (1000 + 37) / 75 = 13, Tainted = (500 + 37) / 75 = 7, vanilla 80.
        int magicalCells = roundedShare(count, magical, total);
        int taintedCells = roundedShare(count, tainted, total);
        // Rounding each share up can push the sum past the candidate count; the larger share is
        // trimmed first, Magical on a tie, until the total fits.
        while (magicalCells + taintedCells > count) {
            if (taintedCells > magicalCells) {
                taintedCells--;
            } else {
                magicalCells--;
            }
        }
        return new SelectionCounts(
                magicalCells, taintedCells, count - magicalCells - taintedCells);
    }

    private static int roundedShare(
            final int count, final int weight, final long totalWeight) {
        if (weight <= 0) {
            return 0;
        }
        // Adding half the total before dividing rounds to nearest; the long product keeps count
        // times weight from overflowing int.
        return (int) (((long) count * weight + totalWeight / 2L) / totalWeight);
    }

    private static LegacyClimateBand climateBand(
            final Climate.ParameterPoint point, final Holder<Biome> biome) {
        // Oceans, rivers, beaches, mushroom fields and the listed cave biomes are never
        // candidates.
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)
                || biome.is(Tags.Biomes.IS_BEACH)
                || biome.is(Biomes.MUSHROOM_FIELDS)
                || biome.is(Biomes.DRIPSTONE_CAVES)
                || biome.is(Biomes.LUSH_CAVES)
                || biome.is(Biomes.DEEP_DARK)
                // Only surface cells (depth 0) are eligible.
                || point.depth().distance(0L) != 0L) {
            return null;
        }

        // Midpoint computed as min plus half the span, which avoids overflow from adding min and
        // max.
        long midpoint = point.temperature().min()
                + (point.temperature().max() - point.temperature().min()) / 2L;
        // Bands use quantized temperature: WARM covers 0.05 to 0.45 inclusive, COOL covers -0.35
        // up to but not including 0.05, so the shared boundary 0.05 falls in WARM; anything else
        // is excluded.
        if (midpoint >= Climate.quantizeCoord(0.05F)
                && midpoint <= Climate.quantizeCoord(0.45F)) {
            return LegacyClimateBand.WARM;
        }
        if (midpoint >= Climate.quantizeCoord(-0.35F)
                && midpoint < Climate.quantizeCoord(0.05F)) {
            return LegacyClimateBand.COOL;
        }
        return null;
    }

    private static long climateCellHash(
            final Pair<Climate.ParameterPoint, Holder<Biome>> entry) {
        Climate.ParameterPoint point = entry.getFirst();
        // Each axis folds its min and its rotated max into the running value and remixes, so
        // swapping bounds or axes changes the hash.
        long hash = 6073175932133397057L;
        hash = mix64(hash ^ point.temperature().min()
                ^ Long.rotateLeft(point.temperature().max(), 7));
        hash = mix64(hash ^ point.humidity().min()
                ^ Long.rotateLeft(point.humidity().max(), 11));
        hash = mix64(hash ^ point.continentalness().min()
                ^ Long.rotateLeft(point.continentalness().max(), 17));
        hash = mix64(hash ^ point.erosion().min()
                ^ Long.rotateLeft(point.erosion().max(), 23));
        hash = mix64(hash ^ point.depth().min()
                ^ Long.rotateLeft(point.depth().max(), 29));
        hash = mix64(hash ^ point.weirdness().min()
                ^ Long.rotateLeft(point.weirdness().max(), 37));
        hash = mix64(hash ^ point.offset());
        // The biome's id enters the hash so two biomes at the same climate point rank differently;
        // a holder without a key uses an empty id.
        String biomeId = entry.getSecond().unwrapKey()
                .map(key -> key.location().toString()).orElse("");
        return mix64(hash ^ biomeId.hashCode());
    }

    /**
     * Spreads input bits across all 64 output bits through xor-shift and multiply rounds, so
     * nearby climate values give unrelated ranks.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    public enum LegacyClimateBand { WARM, COOL }

    /**
     * vanilla is the band's remaining cell count once Magical and Tainted are taken.
     */
    public record SelectionCounts(int magical, int tainted, int vanilla) {
    }

    private record SelectionPlan(List<ClimateCell> magical, List<ClimateCell> tainted) {
    }

    /**
     * index points into the list passed to partitionOverworldParameters; hash is computed once per
     * cell and reused for every salted rank.
     */
    private record ClimateCell(int index, long hash, Climate.ParameterPoint point) {
    }
}
