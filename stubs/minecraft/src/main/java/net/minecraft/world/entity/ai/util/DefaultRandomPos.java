// Stand-in for Minecraft's DefaultRandomPos: a random reachable point around a mob (the stand-in level has no paths, so any point in range).
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return new Vec3(mob.getX() + mob.getRandom().nextInt(2 * horizontal + 1) - horizontal,
                mob.getY() + mob.getRandom().nextInt(2 * vertical + 1) - vertical,
                mob.getZ() + mob.getRandom().nextInt(2 * horizontal + 1) - horizontal);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int horizontal, int vertical, Vec3 towards, double maxAngle) {
        Vec3 dir = towards.subtract(mob.position());
        if (dir.lengthSqr() < 1.0E-7) {
            return getPos(mob, horizontal, vertical);
        }
        return mob.position().add(dir.normalize().scale(Math.min(horizontal, dir.length())));
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 dir = mob.position().subtract(awayFrom);
        if (dir.lengthSqr() < 1.0E-7) {
            return getPos(mob, horizontal, vertical);
        }
        return mob.position().add(dir.normalize().scale(horizontal));
    }
}
