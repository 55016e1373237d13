/*
 * Defines the world block for every essentia tube kind: its connection arms, hit shape, wand and
 * hand interactions, drops and comparator output, while the per-position data lives in
 * EssentiaTubeBlockEntity. The six boolean state properties mirror which neighbours the tube links
 * to. withConnections recomputes them, and through it updateShape, placement and
 * refreshConnectionState all derive arms and core size from the block entities around the
 * position. Wand clicks are ray-traced against the arm and core boxes to decide whether the click
 * toggles a side, cycles a buffer choke or rotates the facing. Each of those changes is followed
 * by refreshing the affected positions, so the block states catch up with the block entity.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blockentities.EssentiaTubeBlockEntity;
import thaumcraft.common.essentia.EssentiaTubeKind;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;

public class EssentiaTubeBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty DOWN_CONNECTED = BlockStateProperties.DOWN;
    public static final BooleanProperty UP_CONNECTED = BlockStateProperties.UP;
    public static final BooleanProperty NORTH_CONNECTED = BlockStateProperties.NORTH;
    public static final BooleanProperty SOUTH_CONNECTED = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST_CONNECTED = BlockStateProperties.WEST;
    public static final BooleanProperty EAST_CONNECTED = BlockStateProperties.EAST;
    /**
     * Chooses between the two plain core boxes; withConnections sets it on every recompute, so the
     * true default only lasts until placement.
     */
    public static final BooleanProperty LARGE_CORE = BooleanProperty.create("large_core");

    /**
     * Core boxes in pixel units, centred in the block: 3, 4, 5 and 8 pixels wide. coreShape picks
     * one by kind, and by LARGE_CORE for plain tubes.
     */
    private static final VoxelShape CORE_SMALL = Block.box(6.5D, 6.5D, 6.5D, 9.5D, 9.5D, 9.5D);
    private static final VoxelShape CORE_LARGE = Block.box(6.0D, 6.0D, 6.0D, 10.0D, 10.0D, 10.0D);
    private static final VoxelShape CORE_FILTER = Block.box(5.5D, 5.5D, 5.5D, 10.5D, 10.5D, 10.5D);
    private static final VoxelShape CORE_BUFFER = Block.box(4.0D, 4.0D, 4.0D, 12.0D, 12.0D, 12.0D);
    /**
     * Arm boxes are 2x2 pixels and run from the block face to the 7 or 9 pixel mark, overlapping
     * the smallest core so the union stays connected.
     */
    private static final VoxelShape DOWN = Block.box(7.0D, 0.0D, 7.0D, 9.0D, 7.0D, 9.0D);
    private static final VoxelShape UP = Block.box(7.0D, 9.0D, 7.0D, 9.0D, 16.0D, 9.0D);
    private static final VoxelShape NORTH = Block.box(7.0D, 7.0D, 0.0D, 9.0D, 9.0D, 7.0D);
    private static final VoxelShape SOUTH = Block.box(7.0D, 7.0D, 9.0D, 9.0D, 9.0D, 16.0D);
    private static final VoxelShape WEST = Block.box(0.0D, 7.0D, 7.0D, 7.0D, 9.0D, 9.0D);
    private static final VoxelShape EAST = Block.box(9.0D, 7.0D, 7.0D, 16.0D, 9.0D, 9.0D);
    /**
     * Shared marker for a click on the core or on nothing; traceTubePart compares against it by
     * identity, so it must not be replaced by an equal new instance.
     */
    private static final TubeHit CORE_HIT = new TubeHit(null);

    /**
     * Fixed per registered block; it selects core shape, interaction branches and comparator
     * support.
     */
    private final EssentiaTubeKind kind;

    public EssentiaTubeBlock(EssentiaTubeKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DOWN_CONNECTED, false)
                .setValue(UP_CONNECTED, false)
                .setValue(NORTH_CONNECTED, false)
                .setValue(SOUTH_CONNECTED, false)
                .setValue(WEST_CONNECTED, false)
                .setValue(EAST_CONNECTED, false)
                .setValue(LARGE_CORE, Boolean.TRUE));
    }

    public EssentiaTubeKind kind() {
        return kind;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return EssentiaTubeBlockEntity.create(pos, state);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        Direction facing = context.getClickedFace();
        // The clicked face becomes the facing before connections are computed, so the arms already
        // reflect the new tube when it appears.
        return withConnections(this.defaultBlockState().setValue(FACING, facing), context.getLevel(),
                context.getClickedPos());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Outline is the core united with one arm box per connected direction; an unconnected tube is
     * just its core.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        VoxelShape shape = coreShape(state);
        if (state.getValue(DOWN_CONNECTED))
            shape = Shapes.or(shape, DOWN);
        if (state.getValue(UP_CONNECTED))
            shape = Shapes.or(shape, UP);
        if (state.getValue(NORTH_CONNECTED))
            shape = Shapes.or(shape, NORTH);
        if (state.getValue(SOUTH_CONNECTED))
            shape = Shapes.or(shape, SOUTH);
        if (state.getValue(WEST_CONNECTED))
            shape = Shapes.or(shape, WEST);
        if (state.getValue(EAST_CONNECTED))
            shape = Shapes.or(shape, EAST);
        return shape;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DOWN_CONNECTED, UP_CONNECTED, NORTH_CONNECTED, SOUTH_CONNECTED, WEST_CONNECTED,
                EAST_CONNECTED, LARGE_CORE);
    }

    /**
     * Ignores which neighbour changed and recomputes all six arms, because withConnections always
     * evaluates every direction.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return withConnections(state, level, pos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any wand use on a tube is consumed on both sides, but the trace result only drives
        // changes on the server.
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem && level.getBlockEntity(pos) instanceof EssentiaTubeBlockEntity tube) {
            TubeHit tubeHit = traceTubePart(player, state, pos, hitResult);
            if (!level.isClientSide) {
                Direction arm = tubeHit.arm();
                // Sneaking with the wand on a buffer's arm cycles that side's choke instead of
                // toggling it open or closed.
                if (arm != null && this.kind == EssentiaTubeKind.BUFFER && player.isShiftKeyDown()) {
                    tube.cycleChoke(arm);
                    level.playSound(null, pos, tcSound("squeek"), SoundSource.BLOCKS, 0.6F,
                            1.1F + level.random.nextFloat() * 0.2F);
                } else if (arm != null) {
                    // Toggles the side here and mirrors the result onto an adjacent tube, then
                    // refreshes both positions, because connects needs both ends to agree before
                    // an arm appears.
                    boolean open = tube.toggleOpenSide(arm);
                    syncAdjacentOpenSide(level, pos, arm, open, this.kind);
                    refreshConnectionState(level, pos);
                    refreshConnectionState(level, pos.relative(arm));
                    level.playSound(null, pos, tcSound("tool"), SoundSource.BLOCKS, 0.5F,
                            0.9F + level.random.nextFloat() * 0.2F);
                } else if (this.kind != EssentiaTubeKind.BUFFER) {
                    cycleFacing(level, pos, state, tube);
                    level.playSound(null, pos, tcSound("tool"), SoundSource.BLOCKS, 0.5F,
                            0.9F + level.random.nextFloat() * 0.2F);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // On a valve, holding a tube item or the resonator skips the block's own use so the item's
        // use runs instead of toggling the valve.
        if (this.kind == EssentiaTubeKind.VALVE && (isTubeItem(stack) || stack.is(TCItems.RESONATOR.get()))) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        if (this.kind == EssentiaTubeKind.FILTER && level.getBlockEntity(pos) instanceof EssentiaTubeBlockEntity filterTube) {
            // Sneak-clicking a filter that has a filter set removes it and drops the stack from
            // labelStack(null), whatever item is held.
            if (player.isShiftKeyDown() && filterTube.getFilter() != null) {
                if (!level.isClientSide) {
                    filterTube.removeFilter();
                    popResource(level, pos, EssentiaTubeBlockEntity.labelStack(null));
                    level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45F, 1.0F);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (stack.is(TCItems.JAR_LABEL.get())) {
                Aspect aspect = labelAspect(stack);
                // A label with no readable aspect still consumes the click, so the label item's
                // own use does not run.
                if (aspect == null) {
                    return ItemInteractionResult.sidedSuccess(level.isClientSide);
                }
                // The label is only consumed, outside creative mode, when setFilter reports that
                // it took the aspect.
                if (!level.isClientSide && filterTube.setFilter(aspect)) {
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45F, 0.9F);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (level.getBlockEntity(pos) instanceof EssentiaTubeBlockEntity tube) {
            // Empty-hand version of the filter removal in useItemOn, so a sneaking player can take
            // the filter out without a wand.
            if (this.kind == EssentiaTubeKind.FILTER && player.isShiftKeyDown() && tube.getFilter() != null) {
                if (!level.isClientSide) {
                    tube.removeFilter();
                    popResource(level, pos, EssentiaTubeBlockEntity.labelStack(null));
                    level.playSound(null, pos, tcSound("page"), SoundSource.BLOCKS, 0.45F, 1.0F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // A plain click on a valve toggles it; other kinds with an empty hand fall through to
            // PASS.
            if (this.kind == EssentiaTubeKind.VALVE) {
                if (!level.isClientSide) {
                    tube.toggleValve();
                    level.playSound(null, pos, tcSound("squeek"), SoundSource.BLOCKS, 0.7F,
                            0.9F + level.random.nextFloat() * 0.2F);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The state check skips drops when only the state of the same block changes, such as arms
        // updating; the drop happens only on the server and only when a filter is set.
        if (!state.is(newState.getBlock()) && !level.isClientSide && this.kind == EssentiaTubeKind.FILTER
                && level.getBlockEntity(pos) instanceof EssentiaTubeBlockEntity tube && tube.getFilter() != null) {
            popResource(level, pos, EssentiaTubeBlockEntity.labelStack(null));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the tube block entity type gets a ticker; the client and server lambdas cast to it,
        // which is valid only after this check.
        if (type != TCBlockEntityTypes.ESSENTIA_TUBE.get())
            return null;
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> EssentiaTubeBlockEntity.clientTick(tickLevel, tickPos,
                        tickState, (EssentiaTubeBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> EssentiaTubeBlockEntity.serverTick(tickLevel, tickPos,
                        tickState, (EssentiaTubeBlockEntity) blockEntity);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Only buffers expose a comparator signal.
        return this.kind == EssentiaTubeKind.BUFFER;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        if (this.kind == EssentiaTubeKind.BUFFER && level.getBlockEntity(pos) instanceof EssentiaTubeBlockEntity tube) {
            int amount = tube.storedEssentiaAmount();
            // Empty gives 0, otherwise floor(amount / 8 * 14) + 1; for example 1 gives floor(1.75)
            // + 1 = 2, 4 gives 8 and 8 gives 15.
            return amount <= 0 ? 0 : (int) Math.floor(amount / 8.0D * 14.0D) + 1;
        }
        return 0;
    }

    /**
     * An arm needs agreement from both ends: this tube must allow the side, and the neighbour must
     * be an essentia transport that allows the opposite side. Non-tube block entities here skip
     * the first check.
     */
    private static boolean connects(BlockGetter level, BlockPos pos, Direction direction) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof EssentiaTubeBlockEntity tube && !tube.isConnectable(direction)) {
            return false;
        }
        BlockEntity target = level.getBlockEntity(pos.relative(direction));
        return target instanceof IEssentiaTransport transport && transport.isConnectable(direction.getOpposite());
    }

    /**
     * All six directions are computed first because shouldUseLargeCore needs the full set to
     * decide the core size.
     */
    private static BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        boolean down = connects(level, pos, Direction.DOWN);
        boolean up = connects(level, pos, Direction.UP);
        boolean north = connects(level, pos, Direction.NORTH);
        boolean south = connects(level, pos, Direction.SOUTH);
        boolean west = connects(level, pos, Direction.WEST);
        boolean east = connects(level, pos, Direction.EAST);
        return state
                .setValue(DOWN_CONNECTED, down)
                .setValue(UP_CONNECTED, up)
                .setValue(NORTH_CONNECTED, north)
                .setValue(SOUTH_CONNECTED, south)
                .setValue(WEST_CONNECTED, west)
                .setValue(EAST_CONNECTED, east)
                .setValue(LARGE_CORE, shouldUseLargeCore(state, level, pos, down, up, north, south, west, east));
    }

    /**
     * Public entry point for re-deriving a tube's arms after block entity data changes; it does
     * nothing when the position holds no tube block.
     */
    public static void refreshConnectionState(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof EssentiaTubeBlock) {
            BlockState updated = withConnections(state, level, pos);
            // Block states are canonical instances, so identity shows whether any property
            // changed; an unchanged state avoids a needless setBlock. Flag 3 notifies neighbours
            // and syncs clients.
            if (updated != state) {
                level.setBlock(pos, updated, 3);
            }
        }
    }

    /**
     * Maps a direction to its arm box; the switch covers all six directions, so no default case is
     * needed.
     */
    private static VoxelShape arm(Direction direction) {
        return switch (direction) {
            case DOWN -> DOWN;
            case UP -> UP;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
        };
    }

    /**
     * Re-runs the player's look ray against each connected arm and the core separately, because
     * the vanilla hit only reports the whole outline.
     */
    private static TubeHit traceTubePart(Player player, BlockState state, BlockPos pos, BlockHitResult suppliedHit) {
        Vec3 start = player.getEyePosition();
        Vec3 toHit = suppliedHit.getLocation().subtract(start);
        // An eye position on top of the hit point has no usable direction, so the click counts as
        // the core.
        if (toHit.lengthSqr() < 1.0E-7D) {
            return CORE_HIT;
        }
        // The ray is extended a quarter block past the vanilla hit so it is sure to pass through
        // the part that was struck; clip works in coordinates local to pos.
        Vec3 end = suppliedHit.getLocation().add(toHit.normalize().scale(0.25D));
        TubeHit closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Direction direction : Direction.values()) {
            if (!hasArm(state, direction)) {
                continue;
            }
            BlockHitResult candidate = arm(direction).clip(start, end, pos);
            if (candidate != null) {
                // Squared distances from the eye are compared, enough for ordering; the nearest
                // arm wins unless the core is nearer still.
                double distance = candidate.getLocation().distanceToSqr(start);
                if (distance < closestDistance) {
                    closest = new TubeHit(direction);
                    closestDistance = distance;
                }
            }
        }
        BlockHitResult core = coreShape(state).clip(start, end, pos);
        if (core != null && core.getLocation().distanceToSqr(start) < closestDistance) {
            closest = CORE_HIT;
        }
        // On a core hit, pick the connected arm the hit point leans towards, if any.
        if (closest == CORE_HIT) {
            Direction inferred = inferConnectedArm(state, pos, suppliedHit.getLocation());
            if (inferred != null) {
                closest = new TubeHit(inferred);
            }
        }
        // A ray that misses every part falls back to the core.
        return closest == null ? CORE_HIT : closest;
    }

    /**
     * Offsets the hit from the block centre and projects it onto each connected direction; the
     * largest projection above 0.2 blocks wins. For example, on a buffer with an east arm, a hit
     * at offset (0.25, 0.05, 0) projects 0.25 east, above 0.2, so EAST is returned.
     */
    private static Direction inferConnectedArm(BlockState state, BlockPos pos, Vec3 hitLocation) {
        double x = hitLocation.x - pos.getX() - 0.5D;
        double y = hitLocation.y - pos.getY() - 0.5D;
        double z = hitLocation.z - pos.getZ() - 0.5D;
        Direction best = null;
        double bestProjection = 0.2D;
        for (Direction direction : Direction.values()) {
            if (!hasArm(state, direction)) {
                continue;
            }
            double projection = direction.getStepX() * x
                    + direction.getStepY() * y
                    + direction.getStepZ() * z;
            if (projection > bestProjection) {
                best = direction;
                bestProjection = projection;
            }
        }
        return best;
    }

    /**
     * Reads the arm flag for a direction straight from the state, so it reflects the last refresh
     * rather than a fresh neighbour check.
     */
    private static boolean hasArm(BlockState state, Direction direction) {
        return switch (direction) {
            case DOWN -> state.getValue(DOWN_CONNECTED);
            case UP -> state.getValue(UP_CONNECTED);
            case NORTH -> state.getValue(NORTH_CONNECTED);
            case SOUTH -> state.getValue(SOUTH_CONNECTED);
            case WEST -> state.getValue(WEST_CONNECTED);
            case EAST -> state.getValue(EAST_CONNECTED);
        };
    }

    /**
     * No-op when nextFacing finds nothing new. Otherwise the block entity and the state get the
     * new facing, then this tube and all six neighbours refresh, because each neighbour's connects
     * check queries this tube's isConnectable.
     */
    private static void cycleFacing(Level level, BlockPos pos, BlockState state, EssentiaTubeBlockEntity tube) {
        Direction current = state.getValue(FACING);
        Direction next = nextFacing(level, pos, current, tube);
        if (next == current) {
            return;
        }
        tube.setFacing(next);
        level.setBlock(pos, state.setValue(FACING, next), 3);
        refreshConnectionState(level, pos);
        for (Direction direction : Direction.values()) {
            refreshConnectionState(level, pos.relative(direction));
        }
    }

    /**
     * Cycles through directions in 3D data order (down, up, north, south, west, east), starting
     * after the current one; with six offsets the last candidate is the current facing itself.
     */
    private static Direction nextFacing(Level level, BlockPos pos, Direction current, EssentiaTubeBlockEntity tube) {
        int start = current.get3DDataValue();
        // A valve turns to the next direction whose neighbour is not an essentia transport; if
        // every neighbour is one, the facing stays unchanged.
        if (tube.kind() == EssentiaTubeKind.VALVE) {
            for (int offset = 1; offset <= Direction.values().length; offset++) {
                Direction candidate = Direction.from3DDataValue((start + offset) % Direction.values().length);
                if (!(level.getBlockEntity(pos.relative(candidate)) instanceof IEssentiaTransport)) {
                    return candidate;
                }
            }
            return current;
        }

        // Other kinds turn so that the side behind the new facing is connectable and leads to a
        // transport. Example: current NORTH (2) tries SOUTH first, whose opposite NORTH must be
        // connectable and have a transport.
        for (int offset = 1; offset <= Direction.values().length; offset++) {
            Direction candidate = Direction.from3DDataValue((start + offset) % Direction.values().length);
            Direction connectedSide = candidate.getOpposite();
            if (tube.isConnectable(connectedSide)
                    && level.getBlockEntity(pos.relative(connectedSide)) instanceof IEssentiaTransport) {
                return candidate;
            }
        }
        // With no qualifying candidate the facing still advances one step, so a wand click always
        // rotates non-valve tubes.
        return Direction.from3DDataValue((start + 1) % Direction.values().length);
    }

    private static VoxelShape coreShape(BlockState state) {
        // Guards against states of other blocks, which would lack LARGE_CORE.
        if (!(state.getBlock() instanceof EssentiaTubeBlock tube)) {
            return CORE_SMALL;
        }
        return switch (tube.kind) {
            case FILTER -> CORE_FILTER;
            case BUFFER -> CORE_BUFFER;
            case VALVE -> CORE_LARGE;
            // Plain tubes take their size from LARGE_CORE, while valve, filter and buffer ignore
            // that property.
            default -> state.getValue(LARGE_CORE) ? CORE_LARGE : CORE_SMALL;
        };
    }

    /**
     * Valves, filters and buffers always report a large core. A plain tube is large when it has no
     * arms or when any arm leads to a block entity that is not a tube. Example: a tube linked only
     * to two tubes stays small; adding an arm to another transport makes it large.
     */
    private static boolean shouldUseLargeCore(BlockState state, BlockGetter level, BlockPos pos, boolean down, boolean up,
            boolean north, boolean south, boolean west, boolean east) {
        if (!(state.getBlock() instanceof EssentiaTubeBlock tube)) {
            return false;
        }
        if (tube.kind == EssentiaTubeKind.VALVE || tube.kind == EssentiaTubeKind.FILTER
                || tube.kind == EssentiaTubeKind.BUFFER) {
            return true;
        }
        boolean anyConnection = down || up || north || south || west || east;
        if (!anyConnection) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (!isConnected(direction, down, up, north, south, west, east)) {
                continue;
            }
            boolean branchConnectsToTube = level.getBlockEntity(pos.relative(direction)) instanceof EssentiaTubeBlockEntity;
            if (!branchConnectsToTube) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a direction in the freshly computed flags rather than the state, which has not been
     * updated yet during withConnections.
     */
    private static boolean isConnected(Direction direction, boolean down, boolean up, boolean north, boolean south,
            boolean west, boolean east) {
        return switch (direction) {
            case DOWN -> down;
            case UP -> up;
            case NORTH -> north;
            case SOUTH -> south;
            case WEST -> west;
            case EAST -> east;
        };
    }

    /**
     * Writes the opposite side on an adjacent tube so both ends share the same open value;
     * non-tube neighbours are left alone.
     */
    private static void syncAdjacentOpenSide(Level level, BlockPos pos, Direction side, boolean open,
            EssentiaTubeKind sourceKind) {
        BlockEntity target = level.getBlockEntity(pos.relative(side));
        if (target instanceof EssentiaTubeBlockEntity neighbour) {
            neighbour.setOpenSide(side.getOpposite(), open);
        }
    }

    /**
     * Prefers the AspectFilter key over Aspect; a stack with neither key yields null. It reads a
     * copy of the custom data, so the stack is not changed.
     */
    @Nullable
    private static Aspect labelAspect(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("AspectFilter")) {
            return Aspect.get(tag.getString("AspectFilter"));
        }
        if (tag.contains("Aspect")) {
            return Aspect.get(tag.getString("Aspect"));
        }
        return null;
    }

    /**
     * The six tube item variants that a valve lets through for their own use.
     */
    private static boolean isTubeItem(ItemStack stack) {
        return stack.is(TCItems.ESSENTIA_TUBE.get())
                || stack.is(TCItems.ESSENTIA_VALVE.get())
                || stack.is(TCItems.ESSENTIA_BUFFER.get())
                || stack.is(TCItems.ESSENTIA_FILTER.get())
                || stack.is(TCItems.ESSENTIA_ONEWAY.get())
                || stack.is(TCItems.ESSENTIA_RESTRICT.get());
    }

    /**
     * Result of the wand trace; a null arm means the core was clicked.
     */
    private record TubeHit(@Nullable Direction arm) {
    }

    /**
     * Builds a sound event in the thaumcraft namespace from a short name each time it is called,
     * rather than taking a held registry reference.
     */
    private static net.minecraft.sounds.SoundEvent tcSound(String name) {
        return net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
