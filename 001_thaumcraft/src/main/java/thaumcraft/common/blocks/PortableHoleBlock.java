/*
 * Makes an invisible block that has no shape at all. Its only behaviour is
 * PortableHoleBlockEntity.tick, which runs on both the client and the server.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.PortableHoleBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The empty space of a portable hole; its block entity remembers the block it replaced and puts
 * it back when the countdown ends.
 */
public final class PortableHoleBlock extends Block implements EntityBlock {
    public PortableHoleBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Nothing is rendered for this block.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape means no outline, no collision and no crosshair targeting, so entities
        // and players pass straight through the space.
        return Shapes.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Without this block entity there would be nothing for the ticker to run.
        return new PortableHoleBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the nitor, the hole ticks on both sides, so the static tick must check the side
        // itself if it needs to. The type check makes the cast inside the lambda hold.
        return type == TCBlockEntityTypes.PORTABLE_HOLE.get()
                ? (l, p, s, blockEntity) -> PortableHoleBlockEntity.tick(l, p, s, (PortableHoleBlockEntity) blockEntity)
                : null;
    }
}
