package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.RelocatorBlockEntity;
import tb.common.item.RelocatorBlockItem;
import tb.common.registry.TBBlockEntityTypes;

import thaumcraft.common.registry.TCParticles;

/**
 * The relocator block. It faces one of six directions and is either attracting
 * or repelling, taken from the item it was placed with. A redstone signal marks
 * it as powered, which stops its particles.
 *
 * The block entity does the work on the server; the block itself owns the
 * state, the particle effect and the support shape.
 */
public final class RelocatorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /** True = attract; false = repel. */
    public static final BooleanProperty ATTRACTING = BooleanProperty.create("attracting");
    /** True while a redstone signal reaches the block; suppresses the particles. */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public RelocatorBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.DOWN)
                .setValue(ATTRACTING, false)
                .setValue(POWERED, false));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final ItemStack placed = context.getItemInHand();
        // Only a relocator item can place an attracting block; any other item in hand gives a
        // repelling one.
        final boolean attracting = placed.getItem() instanceof RelocatorBlockItem item && item.attracting();

        return this.defaultBlockState()
                .setValue(FACING, placementFacing(context))
                .setValue(ATTRACTING, attracting)
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    /**
     * Piston-style facing: when the placer stands close to the clicked block and
     * their eyes are well above it the block faces UP, when below it faces DOWN;
     * otherwise the facing follows the placer's yaw.
     */
    private static Direction placementFacing(final BlockPlaceContext context) {
        final LivingEntity placer = context.getPlayer();
        final BlockPos clicked = context.getClickedPos();

        // Both placer checks use the clicked corner coordinates, not the block centre, so "close"
        // means within two blocks of that corner on X and Z.
        if (placer != null && Math.abs(placer.getX() - clicked.getX()) < 2.0
                && Math.abs(placer.getZ() - clicked.getZ()) < 2.0) {
            final double eyeY = placer.getEyeY();
            // Eyes more than two blocks above the clicked y face UP; eyes at or above the block
            // but within two blocks fall through to the yaw.
            if (eyeY - clicked.getY() > 2.0) {
                return Direction.UP;
            }
            // Any eye height below the clicked y faces DOWN.
            if (clicked.getY() - eyeY > 0.0) {
                return Direction.DOWN;
            }
        }

        // Yaw is split into quarters centred on the cardinals: 0 gives NORTH, 90 gives EAST, and
        // -90 gives floor(-0.5) = -1, masked to 3, so WEST. The mask keeps negative and over-360
        // yaws in 0..3. A null placer maps to 0, NORTH.
        return switch (Mth.floor(placer == null
                ? 0.5
                : placer.getYRot() * 4.0F / 360.0F + 0.5) & 3) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            default -> Direction.WEST;
        };
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ATTRACTING, POWERED);
    }

    @Override
    protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos,
            final Block neighborBlock, final BlockPos neighborPos, final boolean movedByPiston) {
        // Compared first so a stray neighbour update does not rewrite an unchanged state and send
        // updates to every neighbour.
        final boolean powered = level.hasNeighborSignal(pos);

        if (state.getValue(POWERED) != powered) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        }

        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random) {
        if (state.getValue(POWERED)) {
            return;
        }

        final Direction facing = state.getValue(FACING);
        final boolean attracting = state.getValue(ATTRACTING);

        // Sparks start from the centre of the facing side and lie along the
        // facing axis, up to three blocks out.
        final double startX = pos.getX() + 0.5 + facing.getStepX() * 0.5;
        final double startY = pos.getY() + 0.5 + facing.getStepY() * 0.5;
        final double startZ = pos.getZ() + 0.5 + facing.getStepZ() * 0.5;

        // Despite its name this is the distance along the facing axis, uniform in 0..3 blocks.
        final double sideways = random.nextDouble() * 3.0;
        // Attraction: drift INTO the face (from +3 blocks out to the face plane);
        // repulsion: drift OUT (from the face plane out to +3 blocks).
        final double progress = attracting ? (3.0 - sideways) : sideways;
        final double x = startX + facing.getStepX() * progress;
        final double y = startY + facing.getStepY() * progress;
        final double z = startZ + facing.getStepZ() * progress;

        // Jitter of up to a quarter block is applied only across the facing axis, keeping sparks
        // on the line the progress value set.
        final double jitterX = facing.getAxis() == Direction.Axis.X ? 0.0 : (random.nextDouble() - 0.5) * 0.5;
        final double jitterY = facing.getAxis() == Direction.Axis.Y ? 0.0 : (random.nextDouble() - 0.5) * 0.5;
        final double jitterZ = facing.getAxis() == Direction.Axis.Z ? 0.0 : (random.nextDouble() - 0.5) * 0.5;

        // The first velocity argument tells the two modes apart for the particle; the remaining
        // two are fixed.
        level.addParticle(TCParticles.LEGACY_SPARKLE.get(), x + jitterX, y + jitterY, z + jitterZ,
                attracting ? 2.0 : 1.0,
                1.0,
                0.0);
    }

    // ---- Shapes -------------------------------------------------------------------

    @Override
    protected VoxelShape getBlockSupportShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        // The support shape follows FACING, so a rotated block offers support on a different set
        // of sides.
        return supportShape(state.getValue(FACING));
    }

    /**
     * The four one-pixel side walls around the facing axis, plus the closed
     * wall opposite the open face.
     */
    public static VoxelShape supportShape(final Direction openFace) {
        // Each case picks the four walls whose planes are parallel to the facing axis, leaving the
        // two faces on that axis open.
        final VoxelShape faces = switch (openFace.getAxis()) {
            case X -> Shapes.or(
                    Block.box(0, 0, 0, 16, 1, 16),
                    Block.box(0, 15, 0, 16, 16, 16),
                    Block.box(0, 0, 0, 16, 16, 1),
                    Block.box(0, 0, 15, 16, 16, 16));
            case Y -> Shapes.or(
                    Block.box(0, 0, 0, 1, 16, 16),
                    Block.box(15, 0, 0, 16, 16, 16),
                    Block.box(0, 0, 0, 16, 16, 1),
                    Block.box(0, 0, 15, 16, 16, 16));
            case Z -> Shapes.or(
                    Block.box(0, 0, 0, 1, 16, 16),
                    Block.box(15, 0, 0, 16, 16, 16),
                    Block.box(0, 0, 0, 16, 1, 16),
                    Block.box(0, 15, 0, 16, 16, 16));
        };
        // The wall opposite the open face: DOWN opens at y=0 and closes y=15..16, and so on for
        // each direction. The switch covers all six values, so no default is needed.
        final VoxelShape baseFace = switch (openFace) {
            case DOWN -> Block.box(0, 15, 0, 16, 16, 16);
            case UP -> Block.box(0, 0, 0, 16, 1, 16);
            case NORTH -> Block.box(0, 0, 15, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 1);
            case WEST -> Block.box(15, 0, 0, 16, 16, 16);
            case EAST -> Block.box(0, 0, 0, 1, 16, 16);
        };
        return Shapes.or(faces, baseFace);
    }

    // ---- Block entity -------------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new RelocatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
            final BlockEntityType<T> type) {
        // No ticker on the client, and none for a foreign block entity type, so the cast below
        // only ever runs on a RelocatorBlockEntity.
        return level.isClientSide || type != TBBlockEntityTypes.RELOCATOR.get()
                ? null
                : (lvl, pos, blockState, be) -> RelocatorBlockEntity.serverTick(lvl, pos, blockState,
                        (RelocatorBlockEntity) be);
    }
}
