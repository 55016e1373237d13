/*
 * One block class serves six device kinds, and the Kind given to the constructor decides the
 * render shape, block entity, tickers, experience drop and item interactions. FACING is taken from
 * the clicked face and is also copied into crab spawner and lock block entities on placement.
 * Eldritch eyes fed to an altar and runed tablets used on a lock change their block entities on
 * the server only. Altar, obelisk and cap blocks form a connected structure: removing one on the
 * server flood-fills nearby parts, removes them all and sets off a small explosion, with a
 * per-thread flag keeping the cascade from recursing.
 */
package thaumcraft.common.blocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchCapBlockEntity;
import thaumcraft.common.blockentities.EldritchCrabSpawnerBlockEntity;
import thaumcraft.common.blockentities.EldritchLockBlockEntity;
import thaumcraft.common.blockentities.EldritchObeliskBlockEntity;
import thaumcraft.common.blockentities.EldritchTrapBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.world.OculusPortalActivation;

public class EldritchDeviceBlock extends Block implements EntityBlock {

    public enum Kind {
        ALTAR,
        OBELISK,
        CAP,
        LOCK,
        CRAB_SPAWNER,
        TRAP
    }

    /**
     * Reuses the vanilla six-way facing property, so placement on a top or bottom face gives UP or
     * DOWN.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    // Prevents nested collapses while connected structure blocks are being removed.
    private static final ThreadLocal<Boolean> COLLAPSING = ThreadLocal.withInitial(() -> false);

    /**
     * Fixed per block instance; every kind-dependent switch in this class reads it.
     */
    private final Kind kind;

    public EldritchDeviceBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only LOCK and TRAP draw a baked block model; the other four kinds draw nothing as a
        // block.
        return kind == Kind.ALTAR || kind == Kind.OBELISK || kind == Kind.CAP || kind == Kind.CRAB_SPAWNER
                ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        // The switch covers every Kind, so each device gets exactly one block entity type.
        return switch (kind) {
            case ALTAR -> new EldritchAltarBlockEntity(pPos, pState);
            case OBELISK -> new EldritchObeliskBlockEntity(pPos, pState);
            case CAP -> new EldritchCapBlockEntity(pPos, pState);
            case LOCK -> new EldritchLockBlockEntity(pPos, pState);
            case CRAB_SPAWNER -> new EldritchCrabSpawnerBlockEntity(pPos, pState);
            case TRAP -> new EldritchTrapBlockEntity(pPos, pState);
        };
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // At most one of these two checks matches, and it records the FACING chosen in
        // getStateForPlacement.
        if (level.getBlockEntity(pos) instanceof EldritchCrabSpawnerBlockEntity crab) {
            crab.setFacing(state.getValue(FACING));
        }
        if (level.getBlockEntity(pos) instanceof EldritchLockBlockEntity lock) {
            lock.setFacing(state.getValue(FACING));
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        boolean handled = false;
        // Altar rule: not sneaking, holding an eldritch eye, and fewer than 4 eyes already set; a
        // full altar falls through to PASS.
        if (kind == Kind.ALTAR && !player.isShiftKeyDown() && stack.is(TCItems.ELDRITCH_EYE.get())
                && level.getBlockEntity(pos) instanceof EldritchAltarBlockEntity altar && altar.eyes() < 4) {
            // The client reports success without touching state so the hand swings; the server
            // does the change, the consumption and the sound.
            if (!level.isClientSide) {
                // The third and fourth eyes also turn on the spawner: eyes 2 becomes 3 with
                // spawner on and spawn type 1, while eyes 0 becomes 1 with no spawner change.
                if (altar.eyes() >= 2) {
                    altar.setSpawner(true);
                    altar.setSpawnType((byte) 1);
                }
                altar.setEyes((byte) (altar.eyes() + 1));
                // Called on every accepted eye, not only the last.
                OculusPortalActivation.reserveMaze(level, pos);
                stack.shrink(1);
                play(level, pos, "crystal", 0.2F, 1.0F);
            }
            handled = true;
        } else if (kind == Kind.LOCK && stack.is(TCItems.RUNED_TABLET.get())
                && level.getBlockEntity(pos) instanceof EldritchLockBlockEntity lock) {
            // The client always claims success; the server succeeds only if activate() returns
            // true, and only then consumes the tablet.
            handled = level.isClientSide || lock.activate();
            if (handled && !level.isClientSide) {
                stack.shrink(1);
                play(level, pos, "runicshieldcharge", 1.0F, 1.0F);
            }
        }
        if (handled) {
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private static void play(Level level, BlockPos pos, String soundName, float volume, float pitch) {
        // A null player makes the sound reach every nearby player, including the user; the event
        // is built from the name on each call.
        level.playSound(null, pos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", soundName)),
                SoundSource.BLOCKS, volume, pitch);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        // Client visual only: one sparkle per call at a random point inside the lock's cell while
        // its activation effect is active.
        if (kind != Kind.LOCK || !(level.getBlockEntity(pos) instanceof EldritchLockBlockEntity lock)
                || !lock.activationFxActive()) {
            return;
        }
        level.addParticle(TCParticles.LOCK_SPARKLE.get(), pos.getX() + random.nextFloat(),
                pos.getY() + random.nextFloat(), pos.getZ() + random.nextFloat(), 0.0D, 0.0D, 0.0D);
    }

    @Override
    protected void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(oldState, level, pos, newState, movedByPiston);
        // Skips when the block stays the same (only a state change), on the client, for
        // non-structure kinds, and while a collapse is already running, since each removeBlock
        // below calls onRemove again.
        if (oldState.is(newState.getBlock()) || level.isClientSide || !isStructurePart() || COLLAPSING.get()) {
            return;
        }
        // Set before any removal and reset in finally, so an exception cannot leave the flag stuck
        // for this thread.
        COLLAPSING.set(true);
        try {
            // Flood-fill all structure parts reachable from the removed block, then tear them down.
            Set<BlockPos> connected = new HashSet<>();
            ArrayDeque<BlockPos> pending = new ArrayDeque<>();
            // The removed position seeds the search but is never added to connected.
            pending.add(pos.immutable());
            while (!pending.isEmpty()) {
                BlockPos origin = pending.removeFirst();
                // Two parts link when within 3 blocks horizontally and 2 vertically, so a chain of
                // parts can spread well beyond that range.
                for (BlockPos nearby : BlockPos.betweenClosed(origin.offset(-3, -2, -3), origin.offset(3, 2, 3))) {
                    // betweenClosed reuses one mutable position, so a stored copy is needed for
                    // the set and the queue.
                    BlockPos immutable = nearby.immutable();
                    // connected doubles as the visited set; each position is queued once, so the
                    // loop ends when no new parts are found.
                    if (immutable.equals(pos) || connected.contains(immutable)) {
                        continue;
                    }
                    BlockState found = level.getBlockState(immutable);
                    if (found.getBlock() instanceof EldritchDeviceBlock device && device.isStructurePart()) {
                        connected.add(immutable);
                        pending.addLast(immutable);
                    }
                }
            }
            for (BlockPos structurePos : connected) {
                // Each removal re-enters onRemove, which returns early on the COLLAPSING flag.
                level.removeBlock(structurePos, false);
            }
            // Power-1 explosion centred on the first removed block, allowed to break blocks.
            level.explode(null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 1.0F, Level.ExplosionInteraction.BLOCK);
        } finally {
            COLLAPSING.set(false);
        }
    }

    private boolean isStructurePart() {
        return kind == Kind.ALTAR || kind == Kind.OBELISK || kind == Kind.CAP;
    }

    @Override
    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        return switch (kind) {
            // The crab spawner drops 6 to 10 experience and the trap 1 to 4, since nextInt(5)
            // gives 0..4 and nextInt(4) gives 0..3.
            case CRAB_SPAWNER -> 6 + level.getRandom().nextInt(5);
            case TRAP -> 1 + level.getRandom().nextInt(4);
            default -> 0;
        };
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Each lambda is returned only when the requested type matches, which keeps the cast to
        // the concrete block entity valid. On the client only obelisks and crab spawners tick.
        if (level.isClientSide) {
            return switch (kind) {
                case OBELISK -> type == TCBlockEntityTypes.ELDRITCH_OBELISK.get()
                        ? (l, p, s, b) -> EldritchObeliskBlockEntity.clientTick(l, p, s, (EldritchObeliskBlockEntity) b)
                        : null;
                case CRAB_SPAWNER -> type == TCBlockEntityTypes.ELDRITCH_CRAB_SPAWNER.get()
                        ? (l, p, s, b) -> EldritchCrabSpawnerBlockEntity.clientTick(l, p, s, (EldritchCrabSpawnerBlockEntity) b)
                        : null;
                default -> null;
            };
        }
        // Server side: every kind except CAP has a tick, so caps never tick on either side.
        return switch (kind) {
            case ALTAR -> type == TCBlockEntityTypes.ELDRITCH_ALTAR.get()
                    ? (l, p, s, b) -> EldritchAltarBlockEntity.serverTick(l, p, s, (EldritchAltarBlockEntity) b)
                    : null;
            case OBELISK -> type == TCBlockEntityTypes.ELDRITCH_OBELISK.get()
                    ? (l, p, s, b) -> EldritchObeliskBlockEntity.serverTick(l, p, s, (EldritchObeliskBlockEntity) b)
                    : null;
            case LOCK -> type == TCBlockEntityTypes.ELDRITCH_LOCK.get()
                    ? (l, p, s, b) -> EldritchLockBlockEntity.serverTick(l, p, s, (EldritchLockBlockEntity) b)
                    : null;
            case CRAB_SPAWNER -> type == TCBlockEntityTypes.ELDRITCH_CRAB_SPAWNER.get()
                    ? (l, p, s, b) -> EldritchCrabSpawnerBlockEntity.serverTick(l, p, s, (EldritchCrabSpawnerBlockEntity) b)
                    : null;
            case TRAP -> type == TCBlockEntityTypes.ELDRITCH_TRAP.get()
                    ? (l, p, s, b) -> EldritchTrapBlockEntity.serverTick(l, p, s, (EldritchTrapBlockEntity) b)
                    : null;
            default -> null;
        };
    }

}
