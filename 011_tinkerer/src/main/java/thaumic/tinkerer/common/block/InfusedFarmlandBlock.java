/*
 * Farmland that keeps all soil behaviour from FarmBlock and only adds an
 * InfusedFarmlandBlockEntity at each position. It registers no ticker, so that entity gets no
 * per-tick calls through this block.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.InfusedFarmlandBlockEntity;

/**
 * Farmland that infused seeds turn ordinary farmland into when planted.
 */
public final class InfusedFarmlandBlock extends FarmBlock implements EntityBlock {

    public InfusedFarmlandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InfusedFarmlandBlockEntity(pos, state);
    }
}
