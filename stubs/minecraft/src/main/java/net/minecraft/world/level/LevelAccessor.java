// Stand-in for Minecraft's LevelAccessor: a level that can be read, written and ticked.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;

public interface LevelAccessor extends LevelReader, LevelWriter, EntityGetter {
    RandomSource getRandom();

    long getGameTime();

    void scheduleTick(BlockPos pos, Block block, int delay);

    default void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}

    net.minecraft.world.Difficulty getDifficulty();

    /** The light level at a position (block light and sky light, less the given sky darkening). */
    int getRawBrightness(BlockPos pos, int skyDarken);

    /** The regional difficulty at a position: the level's difficulty; the special multiplier is full on hard only. */
    default net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(getDifficulty(), getDifficulty() == net.minecraft.world.Difficulty.HARD ? 1.0F : 0.0F);
    }
}
