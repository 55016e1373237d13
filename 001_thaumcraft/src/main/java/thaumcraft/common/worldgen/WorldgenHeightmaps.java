/*
 * Returns surface height, reading WORLD_SURFACE on a live ServerLevel and the worldgen
 * WORLD_SURFACE_WG heightmap on any other generation level.
 */
package thaumcraft.common.worldgen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

final class WorldgenHeightmaps {
    private WorldgenHeightmaps() {
    }

    static int worldSurface(WorldGenLevel level, int x, int z) {
        Heightmap.Types type = level instanceof ServerLevel
                ? Heightmap.Types.WORLD_SURFACE
                : Heightmap.Types.WORLD_SURFACE_WG;
        return level.getHeight(type, x, z);
    }
}
