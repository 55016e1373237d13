/*
 * Turns a sapling or crop block state into a growth percentage, and returns nothing for any other
 * block.
 */
package tb.common.compat.jade;

import java.util.OptionalInt;

import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.block.ThaumicCropBlock;
import tb.common.block.ThaumicSaplingBlock;

public final class TBJadeTooltipData {
    private TBJadeTooltipData() {
    }

    public static OptionalInt growthPercent(BlockState state) {
        if (state.getBlock() instanceof ThaumicSaplingBlock) {
            // The vanilla sapling stage property is 0 or 1, so this gives 0 or 50.
            return OptionalInt.of(state.getValue(SaplingBlock.STAGE) * 50);
        }
        if (state.getBlock() instanceof ThaumicCropBlock crop) {
            int age = state.getValue(crop.ageProperty());
            // Float division then rounding: age 3 with a mature age of 7 gives 42.86, reported as
            // 43.
            return OptionalInt.of(Math.round(age * 100.0F / crop.matureAge()));
        }
        return OptionalInt.empty();
    }
}
