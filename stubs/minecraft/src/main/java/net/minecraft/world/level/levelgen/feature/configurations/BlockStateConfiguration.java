// Stand-in for Minecraft's BlockStateConfiguration: one block state to place.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.block.state.BlockState;

public class BlockStateConfiguration implements FeatureConfiguration {
    public final BlockState state;

    public BlockStateConfiguration(BlockState state) {
        this.state = state;
    }
}
