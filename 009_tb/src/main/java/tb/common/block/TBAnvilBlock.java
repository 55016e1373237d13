package tb.common.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.joml.Vector3f;

import tb.common.inventory.TBAnvilMenu;

import thaumcraft.api.crafting.IInfusionStabiliser;

/**
 * Thaumium and Void anvils. Each instance is one of two materials,
 * distinguished by {@link #kind}.
 *
 * <p>Opens a {@link TBAnvilMenu} for its kind, tracks its own damage stage,
 * and always stabilises infusion. Void anvils slowly repair themselves on
 * random ticks and show purple sparks.
 */
public final class TBAnvilBlock extends AnvilBlock implements IInfusionStabiliser {
    /** Damage stages 0-2. */
    public static final IntegerProperty DAMAGE = IntegerProperty.create("damage", 0, 2);

    /** Purple dust spark shown around void anvils. */
    private static final DustParticleOptions VOID_SPARK =
            new DustParticleOptions(new Vector3f(0.45F, 0.15F, 0.75F), 0.55F);

    private final Kind kind;

    /**
     * FACING is AnvilBlock's horizontal facing property, added again in
     * createBlockStateDefinition.
     */
    public TBAnvilBlock(final Kind kind, final BlockBehaviour.Properties properties) {
        // Random ticks let void anvils repair themselves.
        super(properties.randomTicks());
        this.kind = kind;
        // DAMAGE replaces vanilla's per-block anvil stages, so one block covers all three damage
        // levels.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DAMAGE, 0));
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    @Nullable
    protected MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos) {
        // The menu is built fresh each time and bound to this level and position, with the kind
        // passed through so it knows which anvil it serves.
        return new SimpleMenuProvider(
                (containerId, inventory, player) -> new TBAnvilMenu(
                        containerId,
                        inventory,
                        ContainerLevelAccess.create(level, pos),
                        this.kind),
                Component.translatable(this.kind == Kind.THAUMIUM
                        ? "container.thaumicbases.thaumium_anvil"
                        : "container.thaumicbases.void_anvil"));
    }

    // Void anvils lose one damage stage per random tick; thaumium ones do not.
    @Override
    public void randomTick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        // Each tick lowers damage by one, so a fully damaged void anvil heals back to 0 over two
        // successful random ticks.
        if (this.kind == Kind.VOID && state.getValue(DAMAGE) > 0) {
            level.setBlock(pos, state.setValue(DAMAGE, state.getValue(DAMAGE) - 1), Block.UPDATE_ALL);
        }
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random) {
        // Only void anvils show sparks. They spawn anywhere in the block cube and drift slowly
        // upward.
        if (this.kind == Kind.VOID) {
            level.addParticle(VOID_SPARK,
                    pos.getX() + random.nextDouble(),
                    pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(),
                    0.0D,
                    0.02D,
                    0.0D);
        }
    }

    /**
     * Returns the state one damage stage worse, or null once it's fully spent
     * and should break entirely, or when the state isn't one of these anvils.
     */
    @Nullable
    public static BlockState damage(final BlockState state) {
        // Callers can pass any state; other blocks give null instead of failing on the missing
        // DAMAGE property.
        if (!(state.getBlock() instanceof TBAnvilBlock)) {
            return null;
        }
        final int stage = state.getValue(DAMAGE);
        // Stage 2 is the last one, so a further hit returns null rather than going out of range: 0
        // becomes 1, 1 becomes 2, and 2 becomes null.
        return stage >= 2 ? null : state.setValue(DAMAGE, stage + 1);
    }

    @Override
    public boolean canStabaliseInfusion(final Level level, final int x, final int y, final int z) {
        // Stabilises for any position and either kind, whatever the damage.
        return true;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DAMAGE);
    }

    public enum Kind {
        THAUMIUM,
        VOID
    }
}
