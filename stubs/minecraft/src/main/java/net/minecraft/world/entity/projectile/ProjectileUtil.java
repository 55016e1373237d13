// Stand-in for Minecraft's ProjectileUtil: finds the entity or block a moving entity or a ray meets.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity within maxDistanceSqr whose box the segment from start to end passes through. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bounds = entity.getBoundingBox().inflate(0.3);
            Optional<Vec3> clip = bounds.contains(start) ? Optional.of(start) : bounds.clip(start, end);
            if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                if (distance < best || best == 0.0) {
                    found = entity;
                    at = clip.get();
                    best = distance;
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    /** The first block that blocks motion, or the first entity, on the entity's motion this tick; a miss otherwise. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 start = projectile.position();
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 end = start.add(motion);
        BlockHitResult block = clipBlocks(projectile.level(), start, end);
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation();
        }
        EntityHitResult entity = getEntityHitResult(projectile, start, end,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter, Double.MAX_VALUE);
        return entity != null ? entity : block;
    }

    /** Steps along the segment and stops at the first block whose state blocks motion. */
    public static BlockHitResult clipBlocks(Level level, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        // Samples the segment at steps of at most 1/8 block and treats every cell whose state
        // blocks motion as a full cube, with the sample point as the hit and the face taken from
        // the cell stepped in from. Minecraft's clip traces the ray exactly against block
        // collision shapes, so the hit point and face can differ, and a corner can be missed here.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 8.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) {
                continue;
            }
            if (level.getBlockState(pos).blocksMotion()) {
                Direction face = last == null ? Direction.getNearest(-delta.x, -delta.y, -delta.z) : faceBetween(pos, last);
                return new BlockHitResult(point, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(end, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(end.x, end.y, end.z));
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        return Direction.getNearest(from.getX() - hit.getX(), from.getY() - hit.getY(), from.getZ() - hit.getZ());
    }
}
