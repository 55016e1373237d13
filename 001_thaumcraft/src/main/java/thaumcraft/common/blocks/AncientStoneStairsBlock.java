/*
 * A stair block shaped after the given base state, adding nothing beyond standard stair behaviour.
 */
package thaumcraft.common.blocks;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AncientStoneStairsBlock extends StairBlock {

    public AncientStoneStairsBlock(BlockState baseState, BlockBehaviour.Properties properties) {
        super(baseState, properties);
    }
}
