package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Cultist portal: stationary; its summoning ritual, touch damage and death blast live in the
 * shared legacy mob for its kind.
 */
public final class CultistPortalEntity extends LegacyThaumcraftMobEntity {
    public CultistPortalEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.CULTIST_PORTAL);
    }
}
