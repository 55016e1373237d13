/*
 * Gives each lifter an ArcaneLifterBlockEntity and ticks it through ArcaneLifterBlockEntity.tick
 * on both logical sides. The block has no state properties of its own.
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

import thaumcraft.common.blockentities.ArcaneLifterBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The arcane lifter; its block entity lifts what is above it, on both sides so players rise
 * smoothly.
 */
public final class ArcaneLifterBlock extends Block implements EntityBlock {
    public ArcaneLifterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneLifterBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the server-only tickers of the lamp, ear and furnace blocks, this one has no
        // isClientSide check, so the same tick runs on client and server; the type check keeps the
        // cast valid.
        return type == TCBlockEntityTypes.ARCANE_LIFTER.get()
                ? (l, p, s, blockEntity) -> ArcaneLifterBlockEntity.tick(l, p, s, (ArcaneLifterBlockEntity) blockEntity)
                : null;
    }
}
