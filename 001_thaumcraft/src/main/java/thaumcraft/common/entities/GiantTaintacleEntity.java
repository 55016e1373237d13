package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Giant taintacle: a taintacle of the giant kind (boss bar and stats come from the kind).
 */
public final class GiantTaintacleEntity extends TaintacleEntity {
    public GiantTaintacleEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINTACLE_GIANT);
    }
}
