/*
 * Models a short-lived burning fluid as one block whose LEVEL state counts its age. Random ticks
 * raise the level step by step, and the level then decides the outline, collision, mining, fire
 * damage and drops. Below the residue level the block can be walked through, cannot be mined,
 * drops nothing and burns whatever stands in it. As residue it becomes a thin solid sheet that can
 * be mined for a configured amount of blaze powder.
 */
package tb.common.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import tb.common.config.TBServerConfig;

/**
 * Burning fluid that evaporates one level per random tick up to 7, then leaves a thin residue
 * (level 15) that can be mined for blaze powder.
 */
public class PyrofluidBlock extends Block {
    /**
     * The vanilla property spans 0 to 15, so the residue value 15 fits in the same property as the
     * fluid stages.
     */
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    private static final int LAST_FLUID_LEVEL = 7;
    private static final int RESIDUE = 15;
    /**
     * Its height is 0.16 of a sixteenth, a near-flat sheet on the block's floor.
     */
    private static final VoxelShape RESIDUE_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 0.16D, 16.0D);

    public PyrofluidBlock(BlockBehaviour.Properties properties) {
        super(properties.randomTicks().noOcclusion());
        this.registerDefaultState(this.stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int current = state.getValue(LEVEL);
        // From the default 0 it takes eight random ticks to reach 7 and one more to become
        // residue. Later ticks leave the residue untouched.
        if (current < LAST_FLUID_LEVEL) {
            level.setBlock(pos, state.setValue(LEVEL, current + 1), Block.UPDATE_ALL);
        } else if (current == LAST_FLUID_LEVEL) {
            level.setBlock(pos, state.setValue(LEVEL, RESIDUE), Block.UPDATE_ALL);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(LEVEL) == RESIDUE ? RESIDUE_SHAPE : Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Fluid stages collide with nothing, so entities enter the block space and entityInside
        // fires. The residue gets a thin floor instead.
        return state.getValue(LEVEL) == RESIDUE ? RESIDUE_SHAPE : Shapes.empty();
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Only the residue can be mined.
        return state.getValue(LEVEL) == RESIDUE ? super.getDestroyProgress(state, player, level, pos) : 0.0F;
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Each call while an entity is inside the fluid deals 5 fire damage and sets it burning
        // for 10 seconds.
        if (state.getValue(LEVEL) != RESIDUE) {
            entity.hurt(level.damageSources().inFire(), 5.0F);
            entity.igniteForSeconds(10.0F);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (state.getValue(LEVEL) != RESIDUE) {
            return List.of();
        }
        // With a minimum of 1 and a maximum of 4, the count is 1 plus nextInt(3), so 1 to 3
        // powder.
        int min = TBServerConfig.minBlazePowderFromPyrofluid();
        int max = TBServerConfig.maxBlazePowderFromPyrofluid();
        // The maximum is exclusive; one at or below the minimum leaves just the minimum.
        return List.of(new ItemStack(Items.BLAZE_POWDER, max > min ? min + params.getLevel().random.nextInt(max - min) : min));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }
}
