/*
 * Campfire block whose block entity holds the fire's contents and advances it on the server. The
 * block state carries what clients need to draw it: STAGE from 0 to 2 and a TAINTED flag.
 * Right-clicking with an item offers it to the block entity as a log first, then as fuel, and one
 * item is used up on success outside creative mode. Particles and the fire sound play only at
 * stage 2.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.CampfireBlockEntity;
import tb.common.registry.TBBlockEntityTypes;
import tb.common.registry.TBSounds;

public final class CampfireBlock extends Block implements EntityBlock {
    /**
     * Only stage 2 produces effects in animateTick; stages 0 and 1 show nothing.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);
    public static final BooleanProperty TAINTED = BooleanProperty.create("tainted");

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(STAGE, 0).setValue(TAINTED, false));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof CampfireBlockEntity fire)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client reports success without checking the item, so the hand swings even if the
        // server later rejects it.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // addFuel is tried only when addLog refuses the stack.
        boolean accepted = fire.addLog(stack) || fire.addFuel(stack);
        if (!accepted) {
            // Passing lets the default block interaction run instead.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(STAGE) < 2) {
            return;
        }
        // Offsets stay within 0.25 of the centre on each axis. The same spot is reused for every
        // particle in this tick.
        double x = pos.getX() + 0.5 + (random.nextDouble() - 0.5) / 2;
        double z = pos.getZ() + 0.5 + (random.nextDouble() - 0.5) / 2;
        level.addParticle(ParticleTypes.FLAME, x, pos.getY(), z, 0, 0.04, 0);
        if (state.getValue(TAINTED)) {
            level.addParticle(ParticleTypes.WITCH, x, pos.getY() + 0.25, z, 0, 0.025, 0);
        }
        // Ten smoke particles per tick, each rising at a random speed below 0.05.
        for (int i = 0; i < 10; ++i) {
            level.addParticle(ParticleTypes.SMOKE, x, pos.getY() + 0.1, z, 0, random.nextDouble() / 20, 0);
        }
        // A quiet, low-pitched loop: volume and pitch are both 0.1.
        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, TBSounds.FIRE_LOOP.get(), SoundSource.BLOCKS, 0.1F, 0.1F, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE, TAINTED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CampfireBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Same pattern as the aura linker: server only, and only for the campfire block entity
        // type.
        return !level.isClientSide && type == TBBlockEntityTypes.CAMPFIRE.get()
            ? (l, p, s, be) -> CampfireBlockEntity.serverTick(l, p, s, (CampfireBlockEntity)be)
            : null;
    }
}
