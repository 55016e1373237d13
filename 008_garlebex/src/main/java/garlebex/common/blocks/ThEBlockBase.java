package garlebex.common.blocks;

import java.util.function.Supplier;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import garlebex.common.tiles.ThETileBase;

/**
 * Base of the mod's machine blocks: one block entity type, and the tile's break hook run when the
 * block is replaced by another block.
 */
public abstract class ThEBlockBase extends BaseEntityBlock {

    private final Supplier<? extends BlockEntityType<?>> tileType;

    protected ThEBlockBase(Properties properties, Supplier<? extends BlockEntityType<?>> tileType) {
        super(properties);
        this.tileType = tileType;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.tileType.get().create(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ThETileBase tile) {
                tile.onBreakBlock();
            }
            this.dropContents(level, pos, be);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Drops what a tile outside {@link ThETileBase} holds; nothing by default. */
    protected void dropContents(Level level, BlockPos pos, BlockEntity be) {
    }
}
