/*
 * Treats a level as overworld-like when it is the overworld level itself or when its dimension
 * type is the built-in overworld type. Every overload reduces to the key-based check.
 */
package thaumcraft.common.worldgen;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;

public final class WorldgenDimensionSupport {
    private WorldgenDimensionSupport() {
    }

    public static boolean isOverworldLike(WorldGenLevel level) {
        Level serverLevel = level.getLevel();
        // A dimension type with no registry key yields null, which equals no key, so only the
        // level key can then decide.
        return isOverworldLike(
                serverLevel.dimension(),
                serverLevel.dimensionTypeRegistration().unwrapKey().orElse(null)
        );
    }

    public static boolean isOverworldLike(Level level) {
        return isOverworldLike(
                level.dimension(),
                level.dimensionTypeRegistration().unwrapKey().orElse(null)
        );
    }

    public static boolean isOverworldLike(ServerLevel level) {
        // ServerLevel is both a Level and a WorldGenLevel, so the cast selects the Level overload
        // and keeps the call from being ambiguous.
        return isOverworldLike((Level) level);
    }

    public static boolean isOverworldLike(ResourceKey<Level> levelKey,
                                          ResourceKey<DimensionType> dimensionTypeKey) {
        return levelKey.equals(Level.OVERWORLD) || BuiltinDimensionTypes.OVERWORLD.equals(dimensionTypeKey);
    }
}
