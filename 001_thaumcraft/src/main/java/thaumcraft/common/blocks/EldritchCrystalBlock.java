/*
 * Eldritch variant of the crystal cluster block, which passes the fixed value 0xB055FF to its
 * parent and attaches its own block entity type.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.EldritchCrystalBlockEntity;

public final class EldritchCrystalBlock extends CrystalClusterBlock {

    public EldritchCrystalBlock(BlockBehaviour.Properties properties) {
        super(0xB055FF, properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EldritchCrystalBlockEntity(pos, state);
    }

}
