// Stand-in for Minecraft's RuleTest: a test on the block state being replaced.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    public abstract boolean test(BlockState state, RandomSource random);
}
