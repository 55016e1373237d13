/*
 * Has no logic of its own: it creates an EldritchNothingBlockEntity, gets no ticker, and is drawn
 * only through that block entity's renderer.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.EldritchNothingBlockEntity;

/**
 * The solid void walling the Outer Lands.
 */
public final class EldritchNothingBlock extends Block implements EntityBlock {
    public EldritchNothingBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // ENTITYBLOCK_ANIMATED skips the baked block model, so how the block looks depends wholly
        // on a block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EldritchNothingBlockEntity(pos, state);
    }
}
