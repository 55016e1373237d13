/*
 * Keeps a counter on a warded slab while the server ticks. On counts that are multiples of 5, and
 * only while the slab is unpowered, it pushes airborne non-player living entities in a column over
 * the slab backwards and down. On every 100th count it places a warding aura block in each of the
 * two spaces above, if that space is replaceable.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.registry.TCBlocks;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class WardedSlabBlockEntity extends BlockEntity {
    private int count;

    public WardedSlabBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.WARDED_SLAB.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WardedSlabBlockEntity slab) {
        // The counter is not saved. A zero count is replaced by a random start in 0..99, so slabs
        // do not all fire together.
        if (slab.count == 0) { slab.count = level.random.nextInt(100); }
        if (slab.count % 5 == 0 && !level.hasNeighborSignal(pos)) {
            // The box spans one block below to three blocks above the slab, one block wide, grown
            // by 0.1.
            var targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(
                    pos.getX(), pos.getY() - 1, pos.getZ(), pos.getX() + 1, pos.getY() + 3, pos.getZ() + 1).inflate(0.1));
            for (var entity : targets) {
                if (!entity.onGround() && !(entity instanceof Player)) {
                    // Adding 180 degrees turns the entity's facing around. At yaw 0 the push is
                    // (0, -0.1, -0.2), away from the +z direction the entity faces.
                    var radians = (entity.getYRot() + 180f) * Mth.DEG_TO_RAD;
                    entity.push(-Mth.sin(radians) * 0.2f, -0.1, Mth.cos(radians) * 0.2f);
                    // Setting hurtMarked makes the server send the new velocity to clients.
                    entity.hurtMarked = true;
                }
            }
        }

        // The increment runs before the check, so the aura is projected when the count reaches
        // each multiple of 100.
        if (++slab.count % 100 == 0) {
            project(level, pos.above());
            project(level, pos.above(2));
        }
    }

    private static void project(Level level, BlockPos pos) {
        var existing = level.getBlockState(pos);
        // Only fill replaceable spots that don't already hold the aura.
        if (!existing.is(TCBlocks.WARDING_AURA.get()) && existing.canBeReplaced()) {
            level.setBlock(pos, TCBlocks.WARDING_AURA.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
