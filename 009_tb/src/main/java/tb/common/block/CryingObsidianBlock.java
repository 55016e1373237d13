/*
 * Obsidian that joins exactly two vertically stacked copies into a pair acting as a respawn point.
 * Each block's SEGMENT state records whether it is the lower or upper half of a pair, or SINGLE
 * otherwise. The state is recomputed for the column around any placed, removed or
 * neighbour-changed block. A complete pair emits portal particles, counts as a bed, lets a player
 * set their spawn by right-clicking, and supplies a respawn spot nearby.
 */
package tb.common.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class CryingObsidianBlock extends Block {
    /**
     * Pairing checks recompute from the world rather than reading this state.
     */
    public static final EnumProperty<Segment> SEGMENT = EnumProperty.create("segment", Segment.class);

    public CryingObsidianBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(SEGMENT, Segment.SINGLE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SEGMENT);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        refreshAround(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Rescans only when a different block replaces this one. Pure state changes, such as the
        // SEGMENT updates from refreshAround, are skipped.
        if (!state.is(newState.getBlock())) {
            refreshAround(level, pos);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        refreshAround(level, pos);
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    private static void refreshAround(Level level, BlockPos origin) {
        // A block's segment depends on blocks up to two above and two below, so one change can
        // alter segments within two positions of it.
        for (int offset = -2; offset <= 2; ++offset) {
            BlockPos pos = origin.offset(0, offset, 0);
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof CryingObsidianBlock block)) {
                continue;
            }
            Segment expected = block.segment(level, pos);
            if (state.getValue(SEGMENT) != expected) {
                // Flag 2 sends the change to clients without notifying neighbours, so these
                // updates do not call neighborChanged again.
                level.setBlock(pos, state.setValue(SEGMENT, expected), 2);
            }
        }
    }

    /**
     * LOWER needs this block directly above, with none directly below and none two above; UPPER
     * mirrors that. A column of three gives SINGLE for every block: the middle has both
     * neighbours, and each end sees a block two away.
     */
    private Segment segment(LevelReader level, BlockPos pos) {
        boolean below = level.getBlockState(pos.below()).is(this);
        boolean above = level.getBlockState(pos.above()).is(this);
        if (above && !below && !level.getBlockState(pos.above(2)).is(this)) {
            return Segment.LOWER;
        }
        if (below && !above && !level.getBlockState(pos.below(2)).is(this)) {
            return Segment.UPPER;
        }
        return Segment.SINGLE;
    }

    public boolean isCompletePair(LevelReader level, BlockPos pos) {
        return segment(level, pos) != Segment.SINGLE;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!isCompletePair(level, pos)) {
            return;
        }
        // Particles start up to three blocks below and rise at a speed equal to that offset.
        for (int i = 0; i < 10; ++i) {
            double randomY = random.nextDouble() * 3;
            level.addParticle(ParticleTypes.PORTAL,
                    pos.getX() + random.nextDouble(), pos.getY() - 3 + randomY, pos.getZ() + random.nextDouble(),
                    0, randomY, 0);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!isCompletePair(level, pos)) {
            return InteractionResult.PASS;
        }
        // The respawn point is set as not forced, and the message shows above the hotbar rather
        // than in chat.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            level.playSound(null, pos, SoundEvents.PORTAL_TRAVEL, SoundSource.BLOCKS, 1.0F, 2.0F);
            serverPlayer.setRespawnPosition(level.dimension(), pos, player.getYRot(), false, false);
            player.displayClientMessage(Component.translatable("message.thaumicbases.spawn_set"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, LivingEntity sleeper) {
        // Only a complete pair counts, and only when the getter can read block states as a
        // LevelReader.
        return level instanceof LevelReader reader && isCompletePair(reader, pos);
    }

    @Override
    public Optional<ServerPlayer.RespawnPosAngle> getRespawnPosition(BlockState state, EntityType<?> type, LevelReader level, BlockPos pos, float orientation) {
        if (!isCompletePair(level, pos)) {
            return Optional.empty();
        }
        // Searches this block's layer and the two below, over a 5 by 5 square, for the first spot
        // with a sturdy floor and two free blocks of height. The player is set to face the
        // obsidian.
        for (int dy = 0; dy >= -2; --dy) {
            for (int dx = -2; dx <= 2; ++dx) {
                for (int dz = -2; dz <= 2; ++dz) {
                    BlockPos candidate = pos.offset(dx, dy, dz);
                    BlockPos floor = candidate.below();
                    if (level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)
                            && level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()
                            && level.getBlockState(candidate.above()).getCollisionShape(level, candidate.above()).isEmpty()) {
                        return Optional.of(ServerPlayer.RespawnPosAngle.of(Vec3.atBottomCenterOf(candidate), pos));
                    }
                }
            }
        }
        // If no spot is found, no respawn position is given.
        return Optional.empty();
    }

    public enum Segment implements StringRepresentable {
        SINGLE("single"),
        LOWER("lower"),
        UPPER("upper");

        private final String serializedName;

        Segment(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return this.serializedName;
        }
    }
}
