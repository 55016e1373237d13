package thaumcraft.common.lib.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Crop rules for the golem harvest core: which blocks are ripe, which are harvested by a click,
 * and what a replanted crop starts as.
 */
public final class CropUtils {
    /**
     * Crops that grow as a column of one block (sugar cane, cactus, bamboo). Only blocks standing
     * on the same block are ripe, so the base is left to regrow and nothing is replanted.
     */
    public static final TagKey<Block> STACKED_CROPS = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "stacked_crops"));

    private CropUtils() {
    }

    public static boolean isGrownCrop(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (state.is(STACKED_CROPS)) {
            return level.getBlockState(pos.below()).is(state.getBlock());
        }
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        if (block instanceof SweetBerryBushBlock) {
            return state.getValue(SweetBerryBushBlock.AGE) >= SweetBerryBushBlock.MAX_AGE;
        }
        if (block instanceof CocoaBlock) {
            return state.getValue(CocoaBlock.AGE) >= CocoaBlock.MAX_AGE;
        }
        if (block instanceof NetherWartBlock) {
            return state.getValue(NetherWartBlock.AGE) >= NetherWartBlock.MAX_AGE;
        }
        return false;
    }

    /** Bushes picked by a click: they keep their block and grow again. */
    public static boolean isClickableCrop(BlockState state) {
        return state.getBlock() instanceof SweetBerryBushBlock;
    }

    /** The state a harvested crop is replanted as, or null when it cannot be replanted. */
    public static BlockState youngCropState(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            return crop.getStateForAge(0);
        }
        if (block instanceof CocoaBlock) {
            return state.setValue(CocoaBlock.AGE, 0);
        }
        if (block instanceof NetherWartBlock) {
            return state.setValue(NetherWartBlock.AGE, 0);
        }
        return null;
    }
}
