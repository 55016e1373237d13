package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

/**
 * The arcane lamp lights the dark around it: now and then it tries one random spot within RANGE
 * and leaves an invisible airy light there if the air is dark. (Next to a bore's base it lights the
 * bore's tunnel the same way; ArcaneBoreBlockEntity does that.)
 */
public final class ArcaneLampBlockEntity extends BlockEntity {
    private static final int RANGE = 16;
    /** A spot 7 or more blocks from any full light reads below 9, so the lights end up spread out. */
    private static final int DARK = 9;

    private int count;

    public ArcaneLampBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_LAMP.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneLampBlockEntity lamp) {
        if (++lamp.count % 5 != 0) {
            return;
        }
        BlockPos target = pos.offset(level.random.nextInt(RANGE * 2 + 1) - RANGE,
                level.random.nextInt(RANGE * 2 + 1) - RANGE, level.random.nextInt(RANGE * 2 + 1) - RANGE);
        BlockState current = level.getBlockState(target);
        if (current.isAir() && !current.is(TCBlocks.AIRY_LIGHT.get()) && level.getMaxLocalRawBrightness(target) < DARK) {
            level.setBlock(target, TCBlocks.AIRY_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
