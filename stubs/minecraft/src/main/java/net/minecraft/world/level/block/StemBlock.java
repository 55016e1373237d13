// Stand-in for Minecraft's StemBlock: a melon or pumpkin stem, growing through ages 0-7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike vanilla, AGE never grows on random ticks and there is no fruit to grow.
 */
public class StemBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

    public StemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }
}
