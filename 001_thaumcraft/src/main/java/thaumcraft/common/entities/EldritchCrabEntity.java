package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Eldritch crab: the shared legacy melee mob with the leap goal of its kind.
 */
public final class EldritchCrabEntity extends LegacyThaumcraftMobEntity {
    public EldritchCrabEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.ELDRITCH_CRAB);
    }
}
