package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.EldritchObeliskBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Sits on the base of an obelisk. Once a second the base checks its column: the lowest of a
 * stack of old-style bases refills the four upper parts above it.
 */
public final class EldritchObeliskBlockEntity extends BlockEntity {
    private int count;

    public EldritchObeliskBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_OBELISK.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EldritchObeliskBlockEntity obelisk) {
        if (++obelisk.count % 20 != 0) {
            return;
        }
        if (EldritchObeliskBlock.lowestLegacyBase(level, pos).equals(pos)
                && !EldritchObeliskBlock.hasCompleteColumn(level, pos)) {
            EldritchObeliskBlock.restoreUpperSegments(level, pos);
        }
    }

    /** The client side has only the renderer's field to draw. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, EldritchObeliskBlockEntity obelisk) {
    }
}
