// Stand-in for Minecraft's DefaultRandomPos: a random reachable point around a mob (the stand-in level has no paths: a spot the mob can stand on, or float in without gravity, with no wall on the straight way there).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return find(mob, horizontal, vertical, null);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        Vec3 dir = towards.subtract(mob.position());
        if (dir.lengthSqr() < 1.0E-7) {
            return getPos(mob, horizontal, vertical);
        }
        return mob.position().add(dir.normalize().scale(Math.min(horizontal, dir.length())));
    }

    /** A spot on the far side of the mob from the point, within a quarter turn of straight away. */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 dir = mob.position().subtract(awayFrom);
        return find(mob, horizontal, vertical, dir.x * dir.x + dir.z * dir.z < 1.0E-7 ? null : dir);
    }

    /** Up to ten tries of a random column in range (in the given direction, if any), settled to a spot the mob fits. */
    private static Vec3 find(PathfinderMob mob, int horizontal, int vertical, Vec3 direction) {
        for (int attempt = 0; attempt < 10; attempt++) {
            double dx;
            double dz;
            if (direction == null) {
                dx = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
                dz = mob.getRandom().nextInt(2 * horizontal + 1) - horizontal;
            } else {
                double angle = Math.atan2(direction.z, direction.x) + (mob.getRandom().nextDouble() - 0.5) * Math.PI / 2.0;
                double distance = 1.0 + mob.getRandom().nextDouble() * (horizontal - 1);
                dx = Math.cos(angle) * distance;
                dz = Math.sin(angle) * distance;
            }
            BlockPos pos = settle(mob, BlockPos.containing(mob.getX() + dx, mob.getY() + mob.getRandom().nextInt(2 * vertical + 1) - vertical,
                    mob.getZ() + dz), vertical);
            if (pos != null && clearWay(mob, pos)) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }

    /** Out of the blocks and, for a mob with gravity, down onto the ground, staying within the vertical range of the mob's feet. */
    private static BlockPos settle(PathfinderMob mob, BlockPos pos, int vertical) {
        Level level = mob.level();
        int low = mob.blockPosition().getY() - vertical;
        int high = mob.blockPosition().getY() + vertical;
        while (pos.getY() < high && level.getBlockState(pos).blocksMotion()) {
            pos = pos.above();
        }
        while (!mob.isNoGravity() && pos.getY() > low && !level.getBlockState(pos.below()).blocksMotion()) {
            pos = pos.below();
        }
        for (int y = 0; y < Math.max(1, (int) Math.ceil(mob.getBbHeight())); y++) {
            if (level.getBlockState(pos.above(y)).blocksMotion()) {
                return null;
            }
        }
        return mob.isNoGravity() || level.getBlockState(pos.below()).blocksMotion() ? pos : null;
    }

    /** No block that blocks motion stands a block above the mob's feet on the straight line to the spot (a wall, not a step). */
    private static boolean clearWay(PathfinderMob mob, BlockPos pos) {
        Vec3 to = Vec3.atBottomCenterOf(pos);
        double distance = Math.sqrt(mob.distanceToSqr(to.x, mob.getY(), to.z));
        for (double along = 0.5; along < distance; along += 0.5) {
            double t = along / distance;
            BlockPos at = BlockPos.containing(mob.getX() + (to.x - mob.getX()) * t, mob.getY() + (to.y - mob.getY()) * t + 1.0,
                    mob.getZ() + (to.z - mob.getZ()) * t);
            if (mob.level().getBlockState(at).blocksMotion()) {
                return false;
            }
        }
        return true;
    }
}
