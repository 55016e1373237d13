/*
 * Base for ground-bound plants. Each subclass answers mayPlaceOn for the state beneath, and the
 * base uses that answer both in canSurvive and in every neighbour shape update, turning the plant
 * into air once its ground stops qualifying. All subclasses share one centred box.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The magical flowers and mushroom. Each kind names the ground it grows on; without it the plant
 * pops off.
 */
public abstract class ThaumcraftPlantBlock extends Block {
    /**
     * Runs from 3 to 13 on X and Z and from 0 to 12 upward, a centred 10 by 10 by 12 sixteenths
     * box.
     */
    private static final VoxelShape SHAPE = Block.box(3.0, 0.0, 3.0, 13.0, 12.0, 13.0);

    protected ThaumcraftPlantBlock(Properties properties) {
        super(properties);
    }

    protected abstract boolean mayPlaceOn(BlockState ground);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return mayPlaceOn(level.getBlockState(pos.below()));
    }

    @Override
    protected BlockState updateShape(BlockState state, net.minecraft.core.Direction direction, BlockState neighborState,
            net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Rechecks survival after a change on any side, not only below; dirt beneath replaced by
        // stone, for example, turns the plant to air.
        return canSurvive(state, level, pos) ? state : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    /** Shimmerleaf grows on grass and dirt. */
    public static final class Shimmerleaf extends ThaumcraftPlantBlock {
        public Shimmerleaf(Properties properties) {
            super(properties);
        }

        @Override
        protected boolean mayPlaceOn(BlockState ground) {
            // The dirt tag also covers grass blocks, so this one tag check admits both.
            return ground.is(BlockTags.DIRT);
        }
    }

    /** Cinderpearl grows on sand and dirt. */
    public static final class Cinderpearl extends ThaumcraftPlantBlock {
        public Cinderpearl(Properties properties) {
            super(properties);
        }

        @Override
        protected boolean mayPlaceOn(BlockState ground) {
            // Either tag is enough, so the plant also stands on red sand or coarse dirt.
            return ground.is(BlockTags.SAND) || ground.is(BlockTags.DIRT);
        }
    }

    /** Manashroom grows on dirt and mycelium. */
    public static final class Manashroom extends ThaumcraftPlantBlock {
        public Manashroom(Properties properties) {
            super(properties);
        }

        @Override
        protected boolean mayPlaceOn(BlockState ground) {
            // Mycelium is in the dirt tag, so this single check covers it alongside dirt and
            // grass.
            return ground.is(BlockTags.DIRT);
        }
    }
}
