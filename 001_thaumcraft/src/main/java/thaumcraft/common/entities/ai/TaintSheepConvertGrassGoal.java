/*
 * Lets a taint sheep occasionally eat grass and turn it into taint fibres. canUse fires on a 1 in
 * 250 roll, but only if fibres can grow at the sheep's position and there is short or tall grass
 * there, or a replaceable block above a grass block. start arms an eating countdown and broadcasts
 * an entity event, and the goal runs until the countdown reaches zero. The conversion happens on
 * one tick near the end of the countdown, and it also marks that column as tainted land on the
 * server.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.entities.TaintSheepEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class TaintSheepConvertGrassGoal extends Goal {
    /**
     * Length of the eating countdown before adjustedTickDelay scales it.
     */
    private static final int EAT_ANIMATION_TICKS = 40;

    private final TaintSheepEntity sheep;
    private final Level level;
    /**
     * Remaining ticks of the eating countdown. It is exposed through getEatAnimationTick and
     * zeroed in stop.
     */
    private int eatAnimationTick;

    public TaintSheepConvertGrassGoal(TaintSheepEntity sheep) {
        this.sheep = sheep;
        this.level = sheep.level();
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (sheep.getRandom().nextInt(250) != 0) return false;
        BlockPos pos = sheep.blockPosition();
        BlockState state = level.getBlockState(pos);
        return TaintFibreBlock.canGrowAt(level, pos)
            && (isGrassPlant(state) || level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK) && state.canBeReplaced());
    }

    @Override
    public void start() {
        eatAnimationTick = adjustedTickDelay(EAT_ANIMATION_TICKS);
        // Event byte 10 goes to clients tracking the sheep. It is the same event vanilla sheep
        // send when they start eating.
        level.broadcastEntityEvent(sheep, (byte) 10);
        sheep.getNavigation().stop();
    }

    @Override
    public void stop() {
        eatAnimationTick = 0;
    }

    @Override
    public boolean canContinueToUse() {
        return eatAnimationTick > 0;
    }

    @Override
    public void tick() {
        eatAnimationTick = Math.max(0, eatAnimationTick - 1);
        // Work happens only on the tick the countdown equals adjustedTickDelay(4), for example 4
        // of 40 when unscaled, so the block changes near the end. The position and growth check
        // are read again because the world may have changed since canUse.
        if (eatAnimationTick != adjustedTickDelay(4)) return;
        BlockPos pos = sheep.blockPosition();
        BlockState state = level.getBlockState(pos);
        if (!TaintFibreBlock.canGrowAt(level, pos)) return;
        if (isGrassPlant(state)) {
            convertGrassPlant(pos, state);
            sheep.ate();
            return;
        }

        BlockPos groundPos = pos.below();
        BlockState groundState = level.getBlockState(groundPos);
        if (groundState.is(Blocks.GRASS_BLOCK)) {
            // Level event 2001 plays the block-break particles and sound for the grass block's
            // state id.
            level.levelEvent(2001, groundPos, Block.getId(groundState));
            // The fibres are placed at the sheep's own position above the grass block, not in
            // place of it. Flag 3 updates neighbours and notifies clients.
            level.setBlock(pos, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), 3);
            taintSurface(pos);
            sheep.ate();
        }
    }

    public int getEatAnimationTick() {
        return eatAnimationTick;
    }

    private void convertGrassPlant(BlockPos pos, BlockState state) {
        // When the sheep stands in the upper half of tall grass, the lower half becomes the root,
        // so the plant is replaced from its base.
        BlockPos root = state.is(Blocks.TALL_GRASS) && level.getBlockState(pos.below()).is(Blocks.TALL_GRASS)
            ? pos.below()
            : pos;
        if (!TaintFibreBlock.canGrowAt(level, root)) return;
        BlockState rootState = level.getBlockState(root);
        level.levelEvent(2001, root, Block.getId(rootState));
        // Tall grass has its upper half removed before the lower half is replaced with fibres.
        if (rootState.is(Blocks.TALL_GRASS)) {
            level.removeBlock(root.above(), false);
        }
        level.setBlock(root, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), 3);
        taintSurface(root);
    }

    private void taintSurface(BlockPos pos) {
        // The biome column is changed only when the level is a server level.
        if (level instanceof ServerLevel serverLevel) {
            ThaumcraftBiomeMutation.setColumn(serverLevel, pos.getX(), pos.getZ(), TCBiomes.TAINTED_LAND);
        }
    }

    private static boolean isGrassPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS);
    }
}
