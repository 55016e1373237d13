package tb.common.block;

import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Sapling of the thaumic trees; grows through its ThaumicTreeGrowers entry.
 */
public class ThaumicSaplingBlock extends SaplingBlock {
    public ThaumicSaplingBlock(TreeGrower grower, BlockBehaviour.Properties properties) {
        super(grower, properties);
    }
}
