/*
 * Generates ore veins in the bedrock dimension, and only there, by overwriting bedrock blocks. For
 * each chunk it seeds a random from the world seed and chunk coordinates through
 * LegacyBedrockDimensionRules and consumes a fixed prelude. Then, for each density step, it picks
 * a column, chooses one ore by weight among the non-blacklisted types that resolve to a block, and
 * makes a fixed number of vein attempts at random heights in that column. The public static
 * helpers expose the weighting and count arithmetic on their own.
 */
package thaumic.tinkerer.common.world;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumic.tinkerer.common.config.TTServerConfig;

public final class BedrockOreClusterFeature extends Feature<NoneFeatureConfiguration> {

    public static final int VEIN_ATTEMPTS = 200;
    /**
     * Heights are drawn inclusively from 6 to 250, which gives 245 possible values; individual
     * blocks outside the level's build range are skipped later.
     */
    public static final int MIN_ATTEMPT_Y = 6;
    public static final int MAX_ATTEMPT_Y = 250;
    /**
     * This is an exclusive bound, so vein sizes run from 0 to 19.
     */
    public static final int VEIN_SIZE_BOUND = 20;
    public static final int LEGACY_TOTAL_WEIGHT = 10_671;

    /**
     * Pairs an ore type with the first block state it resolved to, so the selected type maps
     * directly to the block that gets placed.
     */
    private record ResolvedOre(BedrockOreType type, BlockState state) {}

    public BedrockOreClusterFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // When disabled or outside the bedrock dimension, it returns false before drawing anything
        // from a random.
        if (!TTServerConfig.bedrockDimensionEnabled()
                || !context.level().getLevel().dimension().equals(BedrockPortalTravel.BEDROCK)) {
            return false;
        }
        var chunkPos = new ChunkPos(context.origin());
        var random = LegacyBedrockDimensionRules.populationRandom(
                context.level().getSeed(), chunkPos.x, chunkPos.z);
        // Draws from random before any column roll. Removing or reordering this call shifts every
        // later roll, and with it every generated position.
        LegacyBedrockDimensionRules.consumePopulationPrelude(random);
        boolean replaced = false;

        // A density of zero or below yields no columns, so nothing is placed and the method
        // returns false.
        for (int column = 0; column < configuredColumnCount(TTServerConfig.bedrockOreDensity());
                column++) {
            int x = chunkPos.getMinBlockX() + random.nextInt(16);
            int z = chunkPos.getMinBlockZ() + random.nextInt(16);
            // Resolved again for each column from the current config and block states. If every
            // type is blacklisted or unresolved, the total weight is 0 and random.nextInt(0)
            // throws.
            var validOres = resolveValidOres();
            // The roll falls in 0..total-1. orElseThrow then finds a match, because the selected
            // type came from this same list.
            var selectedType = selectByRoll(
                    validOres.stream().map(ResolvedOre::type).toList(),
                    random.nextInt(totalWeight(validOres.stream().map(ResolvedOre::type).toList())));
            var ore = validOres.stream()
                    .filter(candidate -> candidate.type() == selectedType)
                    .findFirst().orElseThrow()
                    .state();

            for (int vein = 0; vein < VEIN_ATTEMPTS; vein++) {
                int y = MIN_ATTEMPT_Y + random.nextInt(MAX_ATTEMPT_Y - MIN_ATTEMPT_Y + 1);
                int size = random.nextInt(VEIN_SIZE_BOUND);
                generateLegacyVein(context, random, x, y, z, size, ore);
                // This is set after each attempt whether or not any block changed, so any positive
                // column count returns true.
                replaced = true;
            }
        }
        return replaced;
    }

    /**
     * Walks BedrockOreType in enum order, skipping blacklisted legacy names and types with no
     * resolvable state. selectByRoll consumes weights in this same order.
     */
    private static List<ResolvedOre> resolveValidOres() {
        var valid = new ArrayList<ResolvedOre>();
        for (var type : BedrockOreType.values()) {
            if (TTServerConfig.isBedrockOreBlacklisted(type.legacyOreName())) {
                continue;
            }
            var states = type.resolveStates();
            if (!states.isEmpty()) {
                valid.add(new ResolvedOre(type, states.getFirst()));
            }
        }
        return valid;
    }

    private static void generateLegacyVein(
            FeaturePlaceContext<NoneFeatureConfiguration> context,
            Random random,
            int startX,
            int startY,
            int startZ,
            int size,
            BlockState ore) {
        // A single mutable position is reused for every candidate in the vein.
        var candidate = new BlockPos.MutableBlockPos();
        LegacyBedrockDimensionRules.visitVeinCandidates(
                random, startX, startY, startZ, size, (x, y, z) -> {
                    // Candidates outside the level's vertical range are dropped before any block
                    // lookup.
                    if (context.level().isOutsideBuildHeight(y)) {
                        return;
                    }
                    candidate.set(x, y, z);
                    // Only bedrock is replaced; any other block inside the vein shape stays as it
                    // is. UPDATE_CLIENTS sends the change to clients without triggering neighbour
                    // updates.
                    if (context.level().getBlockState(candidate).is(Blocks.BEDROCK)) {
                        context.level().setBlock(candidate, ore, Block.UPDATE_CLIENTS);
                    }
                });
    }

    public static int totalWeight(List<BedrockOreType> validOres) {
        int total = 0;
        for (var ore : validOres) {
            // An empty list totals 0. addExact throws ArithmeticException instead of wrapping if
            // the weights sum past Integer.MAX_VALUE.
            total = Math.addExact(total, ore.weight());
        }
        return total;
    }

    /**
     * Example with weights 5, 3, 2 (total 10): roll 4 leaves -1 after the first type and picks it;
     * roll 5 leaves 0, then -3, and picks the second; roll 9 first drops below zero at the third.
     */
    public static BedrockOreType selectByRoll(List<BedrockOreType> validOres, int roll) {
        int total = totalWeight(validOres);
        if (roll < 0 || roll >= total) {
            throw new IllegalArgumentException(
                    "Weighted ore roll " + roll + " is outside 0.." + (total - 1));
        }
        int remaining = roll;
        for (var ore : validOres) {
            remaining -= ore.weight();
            if (remaining < 0) {
                return ore;
            }
        }
        // After all weights are subtracted, remaining equals roll minus total, which is negative
        // for an in-range roll whenever every weight is non-negative.
        throw new IllegalStateException("Weighted ore table was not exhaustive");
    }

    /**
     * This is the same bedrock test that vein placement applies inline to each candidate.
     */
    public static boolean isBedrockReplacementTarget(BlockState state) {
        return state.is(Blocks.BEDROCK);
    }

    public static int configuredColumnCount(int density) {
        return Math.max(0, density);
    }

    /**
     * For example, density 3 gives 600 attempts and density -1 gives 0. multiplyExact throws on
     * overflow instead of wrapping.
     */
    public static int veinAttemptsForDensity(int density) {
        return Math.multiplyExact(configuredColumnCount(density), VEIN_ATTEMPTS);
    }
}
