/*
 * Block entity for an infusion pillar that has no state of its own and reads its orientation from
 * the block state.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.InfusionPillarBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

/** Block entity for infusion-altar pillars. */
public final class InfusionPillarBlockEntity extends BlockEntity {
    public InfusionPillarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.INFUSION_PILLAR.get(), pos, state);
    }

    /**
     * Returns 2 when the current block state has no orientation property.
     */
    public int orientation() {
        BlockState state = getBlockState();
        return state.hasProperty(InfusionPillarBlock.ORIENTATION)
                ? state.getValue(InfusionPillarBlock.ORIENTATION)
                : 2;
    }
}
