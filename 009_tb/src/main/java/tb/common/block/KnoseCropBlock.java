/*
 * Defines a crop that can only stand on one of eight crystal blocks and whose harvest depends on
 * that block. canSurvive and getDrops both pass the block directly below to fragmentFor, which
 * maps each crystal block to its matching fragment item and gives null for anything else. A
 * non-null result lets the crop stay planted, and at full age the same result is added as a second
 * drop. Growth stages, the mature age and the age property come from ThaumicCropBlock.FourStage
 * through the constructor arguments.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;

public final class KnoseCropBlock extends ThaumicCropBlock.FourStage {

    /**
     * The codec rebuilds the block from its Properties alone, through the public constructor.
     */
    public static final MapCodec<KnoseCropBlock> CODEC = simpleCodec(KnoseCropBlock::new);

    public KnoseCropBlock(final Properties properties) {
        super(16, false, TBItems.KNOSE_SEED, null, 0, properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    /**
     * This replaces the parent survival rule: the crop stays only while the block below is one of
     * the crystal blocks known to fragmentFor.
     */
    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return fragmentFor(level.getBlockState(pos.below()).getBlock()) != null;
    }

    /**
     * The seed is always dropped, whether the crop is young, mature, or mature with an unknown
     * block below.
     */
    @Override
    protected List<ItemStack> getDrops(final BlockState state, final LootParams.Builder params) {
        final var seed = new ItemStack(TBItems.KNOSE_SEED.get());
        // Before maturity the block below is never looked at, so a young crop yields exactly one
        // seed.
        if (state.getValue(ageProperty()) < matureAge()) {
            return List.of(seed);
        }
        // The harvested position is rebuilt from the loot ORIGIN parameter so the block beneath
        // can be read again at drop time.
        final var pos = BlockPos.containing(params.getParameter(LootContextParams.ORIGIN));
        final var fragment = fragmentFor(params.getLevel().getBlockState(pos.below()).getBlock());
        return fragment == null ? List.of(seed) : List.of(seed, new ItemStack(fragment));
    }

    /**
     * Compares by block identity against eight registered crystal blocks, each paired with one
     * fragment item; null means "not a crystal" and is used both to refuse survival and to skip
     * the fragment drop.
     */
    private static Item fragmentFor(final Block block) {
        if (block == TBBlocks.AIR_CRYSTAL_BLOCK.get()) return TBItems.AIR_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.FIRE_CRYSTAL_BLOCK.get()) return TBItems.FIRE_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.WATER_CRYSTAL_BLOCK.get()) return TBItems.WATER_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.EARTH_CRYSTAL_BLOCK.get()) return TBItems.EARTH_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.ORDER_CRYSTAL_BLOCK.get()) return TBItems.ORDER_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.ENTROPY_CRYSTAL_BLOCK.get()) return TBItems.ENTROPY_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.MIXED_CRYSTAL_BLOCK.get()) return TBItems.MIXED_KNOSE_FRAGMENT.get();
        if (block == TBBlocks.TAINTED_CRYSTAL_BLOCK.get()) return TBItems.TAINTED_KNOSE_FRAGMENT.get();
        return null;
    }

}
