// Stand-in for Minecraft's AcquirePoi: a mob's walk to the nearest of some points of interest.
package net.minecraft.world.entity.ai.behavior;

import java.util.Comparator;
import java.util.Set;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.pathfinder.Path;

public final class AcquirePoi {
    private AcquirePoi() {
    }

    /** A path to the nearest target the mob can reach, or null. */
    public static Path findPathToPois(Mob mob, Set<Pair<Holder<PoiType>, BlockPos>> targets) {
        return targets.stream().map(Pair::getSecond)
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(mob.blockPosition())))
                .map(pos -> mob.getNavigation().createPath(pos, 1))
                .filter(Path::canReach).findFirst().orElse(null);
    }
}
