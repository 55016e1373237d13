/*
 * Vision spider with two synced, saved flags: a viewer name and a harmless switch. A harmless
 * spider never lands a melee hit and is discarded on the server once tickCount passes 1200. Other
 * behaviour comes from the shared legacy mob for its kind.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Mind spider of warp visions: the shared legacy mob for its kind. A harmless spider is only an
 * illusion for its viewer: it deals no damage and fades after a minute.
 */
public final class MindSpiderEntity extends LegacyThaumcraftMobEntity {
    /**
     * Viewer is stored as a plain string, empty by default; no code here reads it beyond syncing
     * and saving.
     */
    private static final EntityDataAccessor<String> DATA_VIEWER = SynchedEntityData.defineId(MindSpiderEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_HARMLESS = SynchedEntityData.defineId(MindSpiderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * The kind argument selects the shared behaviour for mind spiders.
     */
    public MindSpiderEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.MIND_SPIDER);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VIEWER, "");
        builder.define(DATA_HARMLESS, false);
    }

    public String getViewer() {
        return entityData.get(DATA_VIEWER);
    }

    public void setViewer(String viewer) {
        entityData.set(DATA_VIEWER, viewer);
    }

    public boolean isHarmless() {
        return entityData.get(DATA_HARMLESS);
    }

    public void setHarmless(boolean harmless) {
        entityData.set(DATA_HARMLESS, harmless);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Short-circuits: a harmless spider returns false without reaching the base attack.
        return !isHarmless() && super.doHurtTarget(target);
    }

    @Override
    public void tick() {
        super.tick();
        // Server-side check only; tickCount above 1200 is a minute at 20 ticks per second.
        if (!level().isClientSide && isHarmless() && tickCount > 1200) {
            discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Viewer", getViewer());
        tag.putBoolean("Harmless", isHarmless());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as the empty string and false, which are the same as the defaults.
        setViewer(tag.getString("Viewer"));
        setHarmless(tag.getBoolean("Harmless"));
    }
}
