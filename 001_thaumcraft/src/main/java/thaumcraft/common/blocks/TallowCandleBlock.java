/*
 * Holds a fixed tint and a small centred box for a candle that can only stand where the block
 * below gives centre support on its top face.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A tinted tallow candle; color() is the 0xRRGGBB tint the client colours it with.
 */
public final class TallowCandleBlock extends Block {
    /**
     * Box runs from 6 to 10 on X and Z and from 0 to 7 upward, so it is a 4 by 4 by 7 sixteenths
     * column in the middle of the cell.
     */
    private static final VoxelShape SHAPE = Block.box(6.0, 0.0, 6.0, 10.0, 7.0, 10.0);

    /**
     * Fixed at construction, so each colour of candle is a separate block instance.
     */
    private final int color;

    public TallowCandleBlock(int color, Properties properties) {
        super(properties);
        this.color = color;
    }

    public int color() {
        return color;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Needs centre support on the upward face of the block beneath, so a candle cannot stand
        // on a fence-less gap or a face too small to hold it.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }
}
