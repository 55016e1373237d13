/*
 * Gives each lamp an ArcaneLampBlockEntity and ticks it only on the server, so all of the lamp's
 * work happens there. The block has no state properties of its own.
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

import thaumcraft.common.blockentities.ArcaneLampBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The arcane lamp; its block entity spreads airy lights through the dark around it.
 */
public final class ArcaneLampBlock extends Block implements EntityBlock {
    public ArcaneLampBlock(Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneLampBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check keeps the cast in the lambda valid; client levels get null and no ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.ARCANE_LAMP.get()
                ? (l, p, s, blockEntity) -> ArcaneLampBlockEntity.serverTick(l, p, s, (ArcaneLampBlockEntity) blockEntity)
                : null;
    }
}
