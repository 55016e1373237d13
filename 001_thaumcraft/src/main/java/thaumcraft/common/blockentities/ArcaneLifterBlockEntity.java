/*
 * Pushes entities upward each tick in a one-block-wide column above the lifter, unless the lifter
 * receives a redstone signal. The column height is measured again every tick as the number of
 * blocks above that do not block motion, capped at RANGE. Every non-spectator entity touching that
 * box gets LIFT added to its upward speed, capped at MAX_SPEED, and has its fall distance cleared.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Lifts whatever is in the open column above the lifter, up to RANGE blocks or the first block
 * that stops movement; falls end there without damage. A redstone signal switches it off.
 */
public final class ArcaneLifterBlockEntity extends BlockEntity {
    private static final int RANGE = 10;
    private static final double LIFT = 0.1D;
    private static final double MAX_SPEED = 0.35D;

    public ArcaneLifterBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_LIFTER.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ArcaneLifterBlockEntity lifter) {
        if (level.hasNeighborSignal(pos)) {
            return;
        }
        int height = 0;
        // Example: with air above and stone four blocks up, height stops at 3 and the box spans
        // y+1 to y+4. Height 0 means a solid block sits directly above.
        while (height < RANGE && !level.getBlockState(pos.above(height + 1)).blocksMotion()) {
            height++;
        }
        if (height == 0) {
            return;
        }
        AABB column = new AABB(pos.getX(), pos.getY() + 1, pos.getZ(), pos.getX() + 1, pos.getY() + 1 + height, pos.getZ() + 1);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, column)) {
            if (entity.isSpectator()) {
                continue;
            }
            Vec3 motion = entity.getDeltaMovement();
            entity.setDeltaMovement(motion.x, Math.min(MAX_SPEED, motion.y + LIFT), motion.z);
            entity.fallDistance = 0.0F;
        }
    }
}
