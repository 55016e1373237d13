// Stand-in for Minecraft's WorldBorder: the square a level's play is kept inside (the vanilla default, centred on 0,0).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /** Half the vanilla default border size of 59999968 blocks. */
    private static final double HALF_SIZE = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() + 1 > -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }
}
