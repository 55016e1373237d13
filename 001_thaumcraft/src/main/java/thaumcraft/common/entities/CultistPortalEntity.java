package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Cultist portal: stationary; its summoning ritual, touch damage and death blast live in the
 * shared legacy mob for its kind. Each new ritual stage sends a ripple through the portal, counted
 * down in {@link #pulse} for its look.
 */
public final class CultistPortalEntity extends LegacyThaumcraftMobEntity {
    private static final byte EVENT_PULSE = 16;

    /** Ticks left of the ripple shown after a ritual stage, 10 at its start. */
    public int pulse;
    private int shownStage;

    public CultistPortalEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.CULTIST_PORTAL);
    }

    @Override
    public void tick() {
        super.tick();
        if (pulse > 0) {
            pulse--;
        }
        if (!level().isClientSide && portalStage != shownStage) {
            shownStage = portalStage;
            pulse = 10;
            level().broadcastEntityEvent(this, EVENT_PULSE);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A reloaded portal shows no ripple for the stage it had already reached.
        shownStage = portalStage;
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_PULSE) {
            pulse = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }
}
