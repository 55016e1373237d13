/*
 * Checks CropUtils' rules for when a crop is ripe and what it is replanted as. These tests run on
 * a Level built directly rather than on a server. Each test sets blocks at a fixed position and
 * reads isGrownCrop, isClickableCrop and youngCropState for them.
 */
package thaumcraft.common.lib.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;

class CropUtilsTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own level.
     */
    private final Level level = new Level(false, Level.OVERWORLD);
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @Test
    void cropsAreRipeOnlyAtTheirTopAgeAndReplantAsSeedlings() {
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        level.setBlockAndUpdate(pos, wheat.getStateForAge(3));
        // Wheat at age 3 is short of its top age of 7, so it is not ripe.
        assertFalse(CropUtils.isGrownCrop(level, pos));
        level.setBlockAndUpdate(pos, wheat.getStateForAge(7));
        assertTrue(CropUtils.isGrownCrop(level, pos));
        // The replant state for ripe wheat is its age-0 seedling.
        assertEquals(0, wheat.getAge(CropUtils.youngCropState(level.getBlockState(pos))));

        // Berry bushes are picked by a click and keep their block, so they are never replanted.
        level.setBlockAndUpdate(pos, Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3));
        // A berry bush at age 3 is ripe.
        assertTrue(CropUtils.isGrownCrop(level, pos));
        assertTrue(CropUtils.isClickableCrop(level.getBlockState(pos)));
        // Null means there is no replant state.
        assertNull(CropUtils.youngCropState(level.getBlockState(pos)));
        // The empty cell above the bush is not a crop.
        assertFalse(CropUtils.isGrownCrop(level, pos.above()));
    }

    @Test
    void stackedCropsAreRipeAboveTheirBaseOnly() {
        // The tag data (data/thaumcraft/tags/block/stacked_crops.json) lists sugar cane.
        ((Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(Blocks.SUGAR_CANE)).bindTags(List.of(CropUtils.STACKED_CROPS));
        level.setBlockAndUpdate(pos, Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos.above(), Blocks.SUGAR_CANE.defaultBlockState());
        level.setBlockAndUpdate(pos.above(2), Blocks.SUGAR_CANE.defaultBlockState());
        // The cane standing on dirt is the base, so it is not ripe; the cane above it is.
        assertFalse(CropUtils.isGrownCrop(level, pos.above()));
        assertTrue(CropUtils.isGrownCrop(level, pos.above(2)));
        // Stacked crops give no replant state, just as berry bushes do.
        assertNull(CropUtils.youngCropState(level.getBlockState(pos.above(2))));
    }
}
