package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import tb.common.registry.TBItems;

/**
 * Sweed: a four-stage crop ({@link ThaumicCropBlock.FourStage}) that survives
 * only on grass, dirt, coarse dirt or podzol.
 *
 * Once fully grown, every random tick tries to plant a new sweed in a
 * neighbouring column, on soil found near the plant's own height.
 *
 * A mature plant drops seeds, a chance at sugar and a chance at a sugar cane,
 * scaling with Fortune. A partially-grown plant drops just its seed.
 */
public final class SweedCropBlock extends ThaumicCropBlock.FourStage {
    public static final MapCodec<SweedCropBlock> CODEC = simpleCodec(SweedCropBlock::new);

    public SweedCropBlock(final BlockBehaviour.Properties properties) {
        // Four stages, with sweed seeds as the seed item.
        super(4, false, TBItems.SWEED_SEEDS, null, 0, properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return isSweedSoil(level.getBlockState(pos.below()));
    }

    // Random ticks drive both this plant's own aging (via super) and, once fully
    // grown, an attempt to sprout a new sweed plant in a random horizontal
    // neighbour column, on soil with empty space above it.
    @Override
    protected void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos,
            final RandomSource random) {
        super.randomTick(state, level, pos, random);

        // The state is read again because super may have aged, replaced or removed this plant
        // during the same tick.
        final BlockState current = level.getBlockState(pos);
        // Spreading starts only at exactly the mature age.
        if (!current.is(this) || current.getValue(this.ageProperty()) != this.matureAge()) {
            return;
        }

        final Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        final int targetX = pos.getX() + direction.getStepX();
        final int targetZ = pos.getZ() + direction.getStepZ();

        // The returned y is never checked for soil, so the test below is the only guard against
        // planting on anything else.
        final int plantY = findSuitableY(level, targetX, pos.getY(), targetZ);

        final BlockPos target = new BlockPos(targetX, plantY, targetZ);
        // Planting needs soil directly beneath and air at the target; otherwise the tick does
        // nothing.
        if (isSweedSoil(level.getBlockState(target.below())) && level.getBlockState(target).isAir()) {
            level.setBlock(target, this.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Scans downward from {@code baseY + 1} to {@code baseY - 2} at (x, z) for
     * sweed soil and returns the y just above where the scan stopped.
     */
    private static int findSuitableY(final LevelReader level, final int x, final int baseY, final int z) {
        // The scan starts one above the plant's own y so a neighbour column one step higher still
        // counts.
        int y = baseY + 1;
        // The loop stops at soil or at baseY - 2. Example with baseY 64: it probes 65, 64, 63, 62
        // and returns 63 to 66. When no soil is found it returns 63, the spot above the last block
        // checked.
        while (!isSweedSoil(level.getBlockState(new BlockPos(x, y, z))) && y > baseY - 2) {
            y--;
        }
        return y + 1;
    }

    // Grass, dirt, coarse dirt and podzol; no farmland.
    public static boolean isSweedSoil(final BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL);
    }

    // Fully grown: one seed plus one per fortune level, a coin flip for sugar
    // on each of 3 + fortune rolls, and a one-in-two shot at a sugar cane.
    // Partially grown: just the seed.
    @Override
    protected List<ItemStack> getDrops(final BlockState state, final LootParams.Builder params) {
        // Anything below mature age gives exactly one seed, ignoring Fortune.
        if (state.getValue(this.ageProperty()) < this.matureAge()) {
            return List.of(new ItemStack(TBItems.SWEED_SEEDS.get()));
        }

        final ItemStack tool = params.getOptionalParameter(LootContextParams.TOOL);
        int fortune = 0;
        // With no tool, as when a plant is broken without a player, fortune stays 0.
        if (tool != null) {
            final HolderLookup.RegistryLookup<Enchantment> enchantments =
                    params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            fortune = EnchantmentHelper.getItemEnchantmentLevel(
                    enchantments.getOrThrow(Enchantments.FORTUNE), tool);
        }

        final RandomSource random = params.getLevel().random;
        final List<ItemStack> drops = new ArrayList<>();

        // at least one seed, plus one guaranteed extra per fortune level
        for (int i = 0; i < 1 + fortune; i++) {
            drops.add(new ItemStack(TBItems.SWEED_SEEDS.get()));
        }

        // three sugar rolls, plus one more per fortune level
        for (int i = 0; i < 3 + fortune; i++) {
            if (random.nextBoolean()) {
                drops.add(new ItemStack(Items.SUGAR));
            }
        }

        // a one-in-two shot at a sugar cane
        if (random.nextBoolean()) {
            drops.add(new ItemStack(Items.SUGAR_CANE));
        }

        return drops;
    }

}
