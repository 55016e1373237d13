/*
 * Block whose behaviour lies entirely in a block entity ticked on the server only. The block adds
 * no shape, interaction or removal handling of its own. All per-tick work runs in
 * WardingStoneBlockEntity.serverTick.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.WardingStoneBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The paving stone of warding: a warding aura base (block tag warding_aura_bases) whose block
 * entity keeps the aura above it.
 */
public final class WardingStoneBlock extends Block implements EntityBlock {
    public WardingStoneBlock(Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new block entity is made for each placed stone.
        return new WardingStoneBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client and for any other type, so the block entity never ticks client-side.
        return !level.isClientSide && type == TCBlockEntityTypes.WARDING_STONE.get()
                ? (l, p, s, blockEntity) -> WardingStoneBlockEntity.serverTick(l, p, s, (WardingStoneBlockEntity) blockEntity)
                : null;
    }
}
