/*
 * Makes an invisible block with a small centred shape. Its only behaviour is a client-side tick
 * that calls NitorBlockEntity.clientTick, and the server gets no ticker.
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.NitorBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A small floating flame: full light, wisps drawn by its block entity on the client.
 */
public final class NitorBlock extends Block implements EntityBlock {
    /**
     * Box coordinates are in sixteenths of a block, so this is a 6x6x6 pixel cube running from 5
     * to 11 on each axis, centred in the block.
     */
    private static final VoxelShape SHAPE = Block.box(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);

    public NitorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips the block model entirely, so nothing is drawn for the block itself.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same small cube serves as the outline and, through the default collision shape, as
        // the collision box unless the block's properties turn collision off.
        return SHAPE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NitorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Comparing the type against the registered NITOR type is what makes the cast inside the
        // lambda hold. Any other type, and every server-side call, gets null and does not tick.
        return level.isClientSide && type == TCBlockEntityTypes.NITOR.get()
                ? (l, p, s, blockEntity) -> NitorBlockEntity.clientTick(l, p, s, (NitorBlockEntity) blockEntity)
                : null;
    }
}
